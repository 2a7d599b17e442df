package eltalia.rfid.device1800.config;

/**
 * HID keyboard types, codes 64 to 74 in this order, then Turkish 76 and Hungarian 77.
 */
public enum HIDKeyboardType {
    PCAT_US,
    PCAT_French,
    PCAT_German,
    PCAT_Italy,
    PCAT_Swedish,
    PCAT_Norwegian,
    PCAT_UK,
    PCAT_Belgium,
    PCAT_Spanish,
    PCAT_Portuguese,
    PS55A01_2_Japanese,
    PCAT_Turkish,
    PCAT_Hungarian
}
