package eltalia.rfid.device1800.config;

/**
 * Bluetooth setting (interface command 0x02); SniffMode is power saving, SPPMode secure simple pairing.
 */
class InterfaceBTSetting {
    public byte Discoverable;
    public byte Authentication;
    public byte SniffMode;
    public byte SPPMode;
}
