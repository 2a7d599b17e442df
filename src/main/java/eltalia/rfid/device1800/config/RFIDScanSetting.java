package eltalia.rfid.device1800.config;

/**
 * Single-byte RFID settings: RFID switch (command 0x01, read only), scan mode (0x02), session timeout (0x03),
 * scanning delay (0x04), power level (0x21) and trigger enabled (0x30, the inverse of host mode).
 */
enum RFIDScanSetting {
    RFIDSwitch,
    Mode,
    SessionTimeout,
    Delay,
    RFIDPowerLevel,
    Enabled
}
