package eltalia.rfid.device1800.config;

import java.util.Arrays;

/**
 * The fields and separators of the timestamp output, and its year format.
 */
public class Timestamp {
    public TimestampField[] Field;
    public char[] Separator;
    public YearFormat FormatOfYear = YearFormat.TwoDigits;

    /**
     * Room for n fields, all NotUsed, and the n - 1 separators between them.
     */
    public Timestamp(int n) {
        Field = new TimestampField[n];
        Arrays.fill(Field, TimestampField.NotUsed);
        Separator = new char[n - 1];
    }
}
