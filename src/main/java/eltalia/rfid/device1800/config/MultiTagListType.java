package eltalia.rfid.device1800.config;

/**
 * What the MultiTag mode list holds: EPC (0) or TID (1).
 */
public enum MultiTagListType {
    EPC,
    TID
}
