package eltalia.rfid.device1800.config;

/**
 * The sections of the output data sequence, codes 0 to 3.
 */
public enum DataSequenceSection {
    NotUsed,
    Count,
    Timestamp,
    Data
}
