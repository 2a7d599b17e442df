package eltalia.rfid.device1800.config;

/**
 * Data counter output: prefix, suffix (null when unset) and left padding character.
 */
public class DeviceCounterFormat {
    public byte[] Prefix;
    public byte[] Suffix;
    public char LeftPaddingChar;
}
