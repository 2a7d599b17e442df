package eltalia.rfid.device1800.config;

/**
 * Tag memory banks with their codes: Reserved 0, EPC 1, TID 2, User 3.
 */
public enum RFIDMemoryBank {
    Reserved(0),
    EPC(1),
    TID(2),
    User(3);

    private final int value;

    private RFIDMemoryBank(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any code outside 0 to 3 reads as Reserved, like the other enums of this package.
     */
    public static RFIDMemoryBank valueOf(int value) {
        switch (value) {
            case 1: return EPC;
            case 2: return TID;
            case 3: return User;
            default: return Reserved;
        }
    }
}
