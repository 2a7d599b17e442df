package eltalia.rfid.device1800.config;

/**
 * Output data formats, codes 0 to 2.
 */
public enum OutputDataFormat {
    PacketData,
    Hexadecimal,
    RawData
}
