package eltalia.rfid.device1800.config;

/**
 * Memory scanner setting (system command 0x0C): Enable 1 is Memory mode; Delay is a TransmissionDelay code;
 * FSizeMSB and FSizeLSB give the memory size.
 */
class SystemMemoryScanner {
    public byte Enable;
    public byte Delay;
    public byte FSizeMSB;
    public byte FSizeLSB;
}
