package eltalia.rfid.device1800.config;

/**
 * Scan modes with their device codes: SingleTag 6, Test 7, MultiTag 9.
 */
public enum ScanMode {
    SingleTag(6),
    Test(7),
    MultiTag(9);

    private final int value;

    private ScanMode(int value) {
        this.value = value;
    }

    /**
     * Any other code reads as SingleTag, like the other enums of this package.
     */
    public static ScanMode valueOf(int value) {
        for (ScanMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return SingleTag;
    }
}
