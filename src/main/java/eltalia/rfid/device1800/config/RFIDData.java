package eltalia.rfid.device1800.config;

import java.util.Arrays;

/**
 * The fields and separators of the RFID data output.
 */
public class RFIDData {
    public RFIDDataField[] Field;
    public char[] Separator;

    /**
     * Room for n fields, all NotUsed, and the n - 1 separators between them.
     */
    public RFIDData(int n) {
        Field = new RFIDDataField[n];
        Arrays.fill(Field, RFIDDataField.NotUsed);
        Separator = new char[n - 1];
    }
}
