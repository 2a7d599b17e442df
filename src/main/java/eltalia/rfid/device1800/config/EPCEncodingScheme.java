package eltalia.rfid.device1800.config;

/**
 * The EPC encodings the reader recognizes: one mask for each of the 15 encodings, 0 to 14. A new
 * instance has every mask off.
 */
public class EPCEncodingScheme {
    private final boolean[] masks = new boolean[15];

    public void setMask(int index, boolean enabled) {
        masks[index] = enabled;
    }

    public boolean getMask(int index) {
        return masks[index];
    }
}
