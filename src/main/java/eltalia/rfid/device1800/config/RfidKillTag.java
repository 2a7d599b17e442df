package eltalia.rfid.device1800.config;

/**
 * A kill of the tag with that EPC.
 */
class RfidKillTag {
    public byte[] Password;
    public byte[] EPCData;
    public byte Retry;
}
