package eltalia.rfid.device1800.config;

/**
 * The lock action, sent as one byte: unlock (0), writable only with the access password (1), or locked
 * for good (2).
 */
enum LockSetting {
    Unlock(0),
    PasswordAccess(1),
    PermanentLock(2);

    private final int value;

    private LockSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
