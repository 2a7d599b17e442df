package eltalia.rfid.device1800.config;

/**
 * The keypad that HID digits are sent from: alphanumeric (0) or numeric (1).
 */
public enum KeypadType {
    AlphaNumericKeypad,
    NumericKeypad
}
