package eltalia.rfid.device1800.config;

/**
 * Inventory rounds report the EPC (command 0x31) or the EPC and the TID (0x36).
 */
public enum InventoryType {
    EPC,
    EPC_AND_TID
}
