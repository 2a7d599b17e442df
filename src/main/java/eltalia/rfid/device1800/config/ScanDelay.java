package eltalia.rfid.device1800.config;

/**
 * The MultiTag mode scanning delay, codes 0 to 5.
 */
public enum ScanDelay {
    Delay_0(0),
    Delay_1(1),
    Delay_2(2),
    Delay_3(3),
    Delay_4(4),
    Delay_5(5);

    private final int value;

    private ScanDelay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code outside 0 to 5 reads as Delay_0, like the other enums of this package.
     */
    public static ScanDelay valueOf(int value) {
        return value >= 0 && value <= 5 ? values()[value] : Delay_0;
    }
}
