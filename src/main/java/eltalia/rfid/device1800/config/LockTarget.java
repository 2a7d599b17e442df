package eltalia.rfid.device1800.config;

/**
 * What a lock operation locks, sent as one byte: the kill password (0), the access password (1), or the
 * EPC (2), TID (3) or User (4) bank.
 */
public enum LockTarget {
    KillPassword(0),
    AccessPassword(1),
    EPC(2),
    TID(3),
    User(4);

    private final int value;

    private LockTarget(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
