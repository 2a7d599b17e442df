package eltalia.rfid.device1800.config;

/**
 * The partition tables of the EPC encodings, from the GS1 EPC Tag Data Standard. Row i is partition
 * value i: partition 1 is the GS1 Company Prefix, partition 2 the reference that follows it (for
 * GIAI-202 a number of characters).
 */
class EPCCoding {
    /**
     * One row of a partition table: bits and digits of partition 1, then of partition 2.
     */
    static class PartitionInfo {
        private final int part1Bits;
        private final int part1Digits;
        private final int part2Bits;
        private final int part2Digits;

        PartitionInfo(int part1Bits, int part1Digits, int part2Bits, int part2Digits) {
            this.part1Bits = part1Bits;
            this.part1Digits = part1Digits;
            this.part2Bits = part2Bits;
            this.part2Digits = part2Digits;
        }

        int Part1Bits() {
            return part1Bits;
        }

        int Part1Digits() {
            return part1Digits;
        }

        int Part2Bits() {
            return part2Bits;
        }

        int Part2Digits() {
            return part2Digits;
        }
    }

    static PartitionInfo[] SGTIN_PartitionTable;
    static PartitionInfo[] SSCC_PartitionTable;
    static PartitionInfo[] SGLN_PartitionTable;
    static PartitionInfo[] GRAI_PartitionTable;
    static PartitionInfo[] GIAI96_PartitionTable;
    static PartitionInfo[] GIAI202_PartitionTable;
    static PartitionInfo[] GSRN_PartitionTable;
    static PartitionInfo[] GDTI_PartitionTable;

    /**
     * Fills the tables. In every table the Company Prefix takes 40, 37, 34, 30, 27, 24 and 20 bits
     * for 12 down to 6 digits, and partition 2 gets the bits that are left of a fixed total.
     */
    static void Initial() {
        SGTIN_PartitionTable = Table(44, 1);
        SSCC_PartitionTable = Table(58, 5);
        SGLN_PartitionTable = Table(41, 0);
        GRAI_PartitionTable = Table(44, 0);
        GIAI96_PartitionTable = Table(82, 13);
        GIAI202_PartitionTable = Table(188, 18);
        GSRN_PartitionTable = Table(58, 5);
        GDTI_PartitionTable = Table(41, 0);
    }

    /**
     * Seven rows with the given total bits; partition 2 has firstDigits digits in row 0 and one
     * more in each following row, so the two partitions always add up to the same digit count.
     */
    private static PartitionInfo[] Table(int totalBits, int firstDigits) {
        int[] prefixBits = {40, 37, 34, 30, 27, 24, 20};
        PartitionInfo[] table = new PartitionInfo[prefixBits.length];
        for (int i = 0; i < table.length; i++) {
            table[i] = new PartitionInfo(prefixBits[i], 12 - i, totalBits - prefixBits[i], firstDigits + i);
        }
        return table;
    }
}
