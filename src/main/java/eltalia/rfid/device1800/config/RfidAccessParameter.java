package eltalia.rfid.device1800.config;

/**
 * Access parameter (RFID command 0x07): password, bank, start address and data length, high byte first.
 */
class RfidAccessParameter {
    public byte[] Possword = new byte[4];
    public byte Bank;
    public byte[] StartAddress = new byte[2];
    public byte[] DataLength = new byte[2];
}
