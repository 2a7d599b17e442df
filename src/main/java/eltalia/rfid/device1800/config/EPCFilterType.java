package eltalia.rfid.device1800.config;

/**
 * EPC filter types: none, include the matching tags or exclude them.
 */
public enum EPCFilterType {
    None,
    IncludePattern,
    ExcludePattern
}
