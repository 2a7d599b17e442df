package eltalia.rfid.device1800.config;

/**
 * USB drivers: VCOM CDC (0x7F) and CP210x VCP (0x80).
 */
public enum USBDriver {
    VCOM_CDC,
    CP210x_VCP
}
