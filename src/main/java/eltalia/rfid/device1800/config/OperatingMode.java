package eltalia.rfid.device1800.config;

/**
 * Operating modes: Online sends each scan at once, Memory keeps the scans in the reader.
 */
public enum OperatingMode {
    Online,
    Memory
}
