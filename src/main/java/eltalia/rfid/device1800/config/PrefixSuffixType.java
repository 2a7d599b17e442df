package eltalia.rfid.device1800.config;

/**
 * Prefixes (command 7) and suffixes (command 8) of the data counter (selector 1), the timestamp (2) and
 * the RFID data (3).
 */
enum PrefixSuffixType {
    Prefix_DataCounter,
    Suffix_DataCounter,
    Prefix_Timestamp,
    Suffix_Timestamp,
    Prefix_RFIDData,
    Suffix_RFIDData
}
