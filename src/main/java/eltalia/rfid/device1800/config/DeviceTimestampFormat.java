package eltalia.rfid.device1800.config;

/**
 * Timestamp output: prefix, suffix (null when unset) and the arrangement of its fields.
 */
public class DeviceTimestampFormat {
    public byte[] Prefix;
    public byte[] Suffix;
    public Timestamp Arrange;
}
