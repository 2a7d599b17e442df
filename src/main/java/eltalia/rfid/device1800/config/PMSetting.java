package eltalia.rfid.device1800.config;

/**
 * Power management settings: Shutdown is command 0x03 and Standby 0x04 of the system group.
 */
enum PMSetting {
    Shutdown,
    Standby
}
