package eltalia.rfid.device1800.config;

/**
 * RFID data output: prefix, suffix (null when unset) and the arrangement of its fields.
 */
public class DeviceRFIDDataFormat {
    public byte[] Prefix;
    public byte[] Suffix;
    public RFIDData Arrange;
}
