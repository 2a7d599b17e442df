package eltalia.rfid.device1800.config;

/**
 * HID character transmission: in one batch (0) or character by character (1).
 */
public enum HIDCharTransmitMode {
    BatchProcessing,
    ByCharacter
}
