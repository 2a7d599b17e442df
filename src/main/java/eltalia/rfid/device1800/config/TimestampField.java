package eltalia.rfid.device1800.config;

/**
 * The fields of the timestamp output, codes 0 to 7. Second and SecondWithMillisecond share code 7 and
 * differ in the millisecond flag.
 */
public enum TimestampField {
    NotUsed,
    Year,
    Month,
    Day,
    DayOfWeek,
    Hour,
    Minute,
    Second,
    SecondWithMillisecond
}
