package eltalia.rfid.device1800.config;

/**
 * Functions that can be assigned to the reader's keys. Each one is sent as a group, command and value triple.
 */
public enum KeyFunction {
    Default,
    FunctionSwitch,
    OperatingModeOnline,
    OperatingModeMemory,
    OperatingModeOneKeySwitch,
    ClearMemoryData,
    ResetBluetoothConnection,
    USBDriverOneKeySwitch,
    SingleTagScanMode,
    MultiTagScanMode,
    ScanModeOneKeySwitch,
    EnableUniqueTagScan,
    DisableUniqueTagScan,
    ResetDataCounter
}
