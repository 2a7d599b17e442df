package eltalia.rfid.device1800.config;

/**
 * Select or eliminate filter (RFID commands 0x09, 0x0A): enable (0 off, 1 one pattern, 2 a range), scheme
 * (the EPC header), start bit and pattern length in bits, and the patterns in hex.
 */
class RfidEpcFilter {
    public byte Enable;
    public byte Scheme;
    public byte Startbit_MSB;
    public byte Startbit_LSB;
    public byte PatternLength_MSB;
    public byte PatternLength_LSB;
    public String EPCPattern1;
    public String EPCPattern2;
}
