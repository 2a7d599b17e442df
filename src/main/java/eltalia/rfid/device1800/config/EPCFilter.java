package eltalia.rfid.device1800.config;

/**
 * An include or exclude filter on one EPC encoding (header), by filter value, partition 1 or a partition 2 range.
 */
public class EPCFilter {
    public EPCFilterType FilterType = EPCFilterType.None;
    public boolean Enabled;
    public int Encoding;
    public FilterMethod FilterMethod;
    public int FilterValue;
    public String Part1Value = "";
    public String Part2FromValue = "";
    public String Part2ToValue = "";
    public int Part2MaxLength;
}
