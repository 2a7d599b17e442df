package eltalia.rfid.device1800.config;

/**
 * One function key record (system command 0x25): key, index, then the group, command and value it runs.
 */
class SystemUserFnKey {
    public byte Key;
    public byte Index;
    public byte Croup;
    public byte Command;
    public byte Value;
}
