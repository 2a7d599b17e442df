package eltalia.rfid.device1800.config;

/**
 * A lock of one target (LockTarget) of the tag with that EPC, with a LockSetting.
 */
class RfidLockTag {
    public byte[] Password;
    public byte[] EPCData;
    public byte MemoryBank;
    public byte LockSetting;
    public byte Retry;
}
