package eltalia.rfid.device1800.config;

/**
 * Data of one trigger scan, as the reader sends it.
 */
public class EPCData {
    public final byte[] Data;

    EPCData(byte[] data) {
        Data = data;
    }
}
