package eltalia.rfid.device1800.config;

/**
 * A read of tag memory located by EPC or TID; start and length in words.
 */
class RfidReadTagMemory {
    public byte[] Password;
    public byte[] Identification;
    public byte MemoryBank;
    public short StartingAddress;
    public short DataLength;
    public byte Retry;
}
