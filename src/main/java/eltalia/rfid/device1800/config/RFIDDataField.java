package eltalia.rfid.device1800.config;

/**
 * The fields of the RFID data output, codes 0 to 5.
 */
public enum RFIDDataField {
    NotUsed,
    CRC,
    PC,
    EPC,
    MemoryData,
    DataLength
}
