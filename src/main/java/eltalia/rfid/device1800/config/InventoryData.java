package eltalia.rfid.device1800.config;

import java.util.Arrays;

/**
 * One tag found by an inventory round: its EPC, and its TID when the round asked for it (empty
 * otherwise).
 */
public class InventoryData {
    public final byte[] EPC;
    public final byte[] TID;

    /**
     * The result frame's payload is the EPC length, the EPC, then the TID.
     */
    InventoryData(byte[] data) {
        int length = Utility.unsignedToBytes(data[0]);
        EPC = Arrays.copyOfRange(data, 1, 1 + length);
        TID = Arrays.copyOfRange(data, 1 + length, data.length);
    }
}
