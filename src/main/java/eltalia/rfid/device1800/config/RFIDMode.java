package eltalia.rfid.device1800.config;

/**
 * What a trigger scan does: inventory (0), read tag memory (1) or write tag memory (2).
 */
public enum RFIDMode {
    Inventory,
    ReadTag,
    WriteTag
}
