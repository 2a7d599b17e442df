package eltalia.rfid.device1800.config;

/**
 * Year format of the timestamp output: two digits (0) or four (1).
 */
public enum YearFormat {
    TwoDigits,
    FourDigits
}
