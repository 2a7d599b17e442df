package eltalia.rfid.device1800.config;

/**
 * Where the HID keyboard takes digits from, codes 0 to 2.
 */
public enum DigitPosition {
    Normal,
    LowerRow,
    UpperRow
}
