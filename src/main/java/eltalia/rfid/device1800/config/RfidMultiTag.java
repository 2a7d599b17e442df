package eltalia.rfid.device1800.config;

/**
 * MultiTag setting (RFID command 0x05): counter limit and list type.
 */
class RfidMultiTag {
    public byte Count;
    public byte List;
}
