package eltalia.rfid.device1800.config;

/**
 * The part of the EPC that a filter matches: the filter value, partition 1 or partition 2.
 */
public enum FilterMethod {
    FilterValue,
    Partition1,
    Partition2
}
