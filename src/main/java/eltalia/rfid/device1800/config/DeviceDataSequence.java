package eltalia.rfid.device1800.config;

/**
 * The order of the three output data sections.
 */
public class DeviceDataSequence {
    public DataSequenceSection section1 = DataSequenceSection.NotUsed;
    public DataSequenceSection section2 = DataSequenceSection.NotUsed;
    public DataSequenceSection section3 = DataSequenceSection.NotUsed;
}
