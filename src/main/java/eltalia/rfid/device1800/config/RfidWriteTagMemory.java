package eltalia.rfid.device1800.config;

/**
 * A write of tag memory located by EPC or TID; start in words.
 */
class RfidWriteTagMemory {
    public byte[] Password;
    public byte[] Identification;
    public byte[] ModifyData;
    public byte MemoryBank;
    public short StartingAddress;
    public byte Retry;
}
