/*
 * Checks how the Configurator encodes EPC filters. Each test sets a filter, reads it back and
 * compares, across header numbers and FilterMethods: filter values, first-partition prefixes, and
 * second-partition single values and ranges. SetAndGet is the shared path and asserts on every
 * call that the header and method survive; each test then checks how the values come back, whether
 * zero-padded to the partition length, reordered low to high, or kept as characters for GIAI202
 * and ADI-var. Invalid input is checked for the exact ConfiguratorException message.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * EPC filters set and read back, header by header, through the reader stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EPCFilterTest {
    /** The headers with a partition table, and their largest partition 2 digit count. */
    private static final int[][] TABLES = {{48, 7}, {54, 7}, {49, 11}, {50, 6}, {57, 6}, {51, 6}, {55, 6}, {52, 19}, {45, 11}, {44, 6}, {58, 6}};

    private ReaderHarness harness;
    private Configurator configurator;

    @Before
    public void connect() throws Exception {
        harness = new ReaderHarness().Connect();
        configurator = new Configurator(harness.connector);
    }

    @After
    public void disconnect() {
        harness.connector.Disconnect();
        harness.reader.Stop();
    }

    /**
     * Builds an enabled include filter. Tests fill in only the value fields their method uses, and
     * several reuse one filter across many SetAndGet calls, so fields from an earlier step stay
     * set.
     */
    private static EPCFilter Filter(int header, FilterMethod method) {
        EPCFilter filter = new EPCFilter();
        filter.Enabled = true;
        filter.FilterType = EPCFilterType.IncludePattern;
        filter.Encoding = header;
        filter.FilterMethod = method;
        return filter;
    }

    /**
     * Header and method are asserted on every round trip here, so each test only asserts the value
     * fields it cares about.
     */
    private EPCFilter SetAndGet(EPCFilter filter) throws ConfiguratorException {
        configurator.SetEPCFilter(filter);
        EPCFilter read = configurator.GetEPCFilter();
        assertEquals(filter.Encoding, read.Encoding);
        assertEquals(filter.FilterMethod, read.FilterMethod);
        return read;
    }

    @Test
    public void filterValuesReadBackForEveryHeader() throws Exception {
        // Each header is paired with an upper bound, and max minus 2 stays in range, for example 5
        // for 48 and 61 for 59; for 48 the bound 7 is the largest value accepted, since 8 is
        // refused in valuesOutsideTheEncodingAreRefused.
        int[][] headers = {{48, 7}, {49, 7}, {50, 7}, {51, 7}, {52, 7}, {56, 7}, {45, 7}, {44, 7}, {47, 15}, {59, 63}};
        for (int[] header : headers) {
            EPCFilter filter = Filter(header[0], FilterMethod.FilterValue);
            filter.FilterValue = header[1] - 2;
            assertEquals(header[1] - 2, SetAndGet(filter).FilterValue);
        }
    }

    @Test
    public void companyPrefixesKeepTheirLeadingZeros() throws Exception {
        for (int[] table : TABLES) {
            EPCFilter filter = Filter(table[0], FilterMethod.Partition1);
            // Seven digits with a leading zero must come back as text, not as a number that drops
            // the 0.
            filter.Part1Value = "0614141";
            assertEquals("0614141", SetAndGet(filter).Part1Value);
        }
    }

    @Test
    public void aSinglePartition2ValueIsSentAsOnePattern() throws Exception {
        PacketCommandSet packets = new PacketCommandSet(harness.connector);
        for (int[] table : TABLES) {
            EPCFilter filter = Filter(table[0], FilterMethod.Partition2);
            // No to-value is given, so both ends read back as the from-value padded to the
            // partition length: "0812345" for 48 with length 7, and thirteen leading zeros for 52
            // with length 19.
            filter.Part2FromValue = "812345";
            filter.Part2MaxLength = table[1];
            EPCFilter read = SetAndGet(filter);
            assertEquals(Utility.PadLeft("812345", table[1], '0'), read.Part2FromValue);
            assertEquals(read.Part2FromValue, read.Part2ToValue);
            assertEquals(table[1], read.Part2MaxLength);
            RfidEpcFilter sent = new RfidEpcFilter();
            // PacketCommandSet reads what the reader actually stored, and Enable equal to 1 checks
            // that the filter reached the reader enabled.
            packets.GetSelectedEPC(sent);
            assertEquals(1, sent.Enable);
        }
    }

    @Test
    public void aPartition2RangeExcludesFromTheLowerEnd() throws Exception {
        EPCFilter filter = Filter(48, FilterMethod.Partition2);
        filter.FilterType = EPCFilterType.ExcludePattern;
        filter.Part2FromValue = "2000";
        // From is larger than To, so the read-back swaps them and pads both to 5 digits: 2000 and
        // 100 become 02000 and 00100.
        filter.Part2ToValue = "100";
        filter.Part2MaxLength = 5;
        EPCFilter read = SetAndGet(filter);
        assertEquals(EPCFilterType.ExcludePattern, read.FilterType);
        assertEquals("00100", read.Part2FromValue);
        assertEquals("02000", read.Part2ToValue);
        // a GIAI-96 reference that fills the top bit of its 64-bit pattern
        filter.Encoding = 52;
        // Both 19-digit values already fill the length, so there is no padding, only the swap.
        filter.Part2FromValue = "4000000000000000000";
        filter.Part2ToValue = "3000000000000000000";
        filter.Part2MaxLength = 19;
        read = SetAndGet(filter);
        assertEquals("3000000000000000000", read.Part2FromValue);
        assertEquals("4000000000000000000", read.Part2ToValue);
    }

    @Test
    public void giai202ReferencesAreSevenBitCharacters() throws Exception {
        EPCFilter filter = Filter(56, FilterMethod.Partition2);
        filter.Part2FromValue = "12AB";
        // The max length of 20 comes back unchanged, and the 4-character reference is not padded
        // to it.
        filter.Part2MaxLength = 20;
        EPCFilter read = SetAndGet(filter);
        assertEquals("12AB", read.Part2FromValue);
        assertEquals(20, read.Part2MaxLength);
        // a leading zero bit, and the padding of the last byte
        filter.Part2FromValue = "12345678";
        // With the to-value still unset, it reads back equal to the from-value.
        assertEquals("12345678", SetAndGet(filter).Part2ToValue);
        filter.Part2FromValue = "ABCDEFG";
        assertEquals("ABCDEFG", SetAndGet(filter).Part2FromValue);
        filter.Part2FromValue = "Z1";
        // Z1 is a prefix of Z10, and the shorter one reads back as the lower end.
        filter.Part2ToValue = "Z10";
        read = SetAndGet(filter);
        assertEquals("Z1", read.Part2FromValue);
        assertEquals("Z10", read.Part2ToValue);
        // more than 63 packed bits
        filter.Part2FromValue = "ASSET-000123";
        // An empty to-value is treated like an unset one, giving a single value.
        filter.Part2ToValue = "";
        assertEquals("ASSET-000123", SetAndGet(filter).Part2ToValue);
        filter.Part2ToValue = "ASSET-000100";
        read = SetAndGet(filter);
        assertEquals("ASSET-000100", read.Part2FromValue);
        assertEquals("ASSET-000123", read.Part2ToValue);

        // Invalid characters are refused with the same message whether they appear in the
        // from-value or the to-value.
        filter.Part2FromValue = "1#";
        assertEquals("'#' is not an allowed character in GIAI202",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        filter.Part2FromValue = "12";
        filter.Part2ToValue = "1#";
        assertEquals("'#' is not an allowed character in GIAI202",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
    }

    @Test
    public void adiVarValuesAreSixBitCharacters() throws Exception {
        // Header 59 is checked with both methods: uppercase letters, digits and '-' pass, and
        // lowercase 'a' is refused below.
        EPCFilter filter = Filter(59, FilterMethod.Partition1);
        filter.Part1Value = "ABCDE";
        assertEquals("ABCDE", SetAndGet(filter).Part1Value);
        filter.Part1Value = "A1B2C3";
        assertEquals("A1B2C3", SetAndGet(filter).Part1Value);

        filter.FilterMethod = FilterMethod.Partition2;
        filter.Part2FromValue = "12-AB";
        EPCFilter read = SetAndGet(filter);
        assertEquals("12-AB", read.Part2FromValue);
        assertEquals("12-AB", read.Part2ToValue);
        filter.Part2FromValue = "AB-12";
        assertEquals("AB-12", SetAndGet(filter).Part2FromValue);
        filter.Part2FromValue = "X9-A";
        filter.Part2ToValue = "X9-B";
        read = SetAndGet(filter);
        assertEquals("X9-A", read.Part2FromValue);
        assertEquals("X9-B", read.Part2ToValue);
        filter.Part2FromValue = "R2D";
        // As with Z1 and Z10, R2 is a prefix of R2D and reads back as the lower end.
        filter.Part2ToValue = "R2";
        read = SetAndGet(filter);
        assertEquals("R2", read.Part2FromValue);
        assertEquals("R2D", read.Part2ToValue);
        filter.Part2FromValue = "SERIAL-00042";
        // The larger value is given first and is swapped on read-back.
        filter.Part2ToValue = "SERIAL-00007";
        read = SetAndGet(filter);
        assertEquals("SERIAL-00007", read.Part2FromValue);
        assertEquals("SERIAL-00042", read.Part2ToValue);

        filter.Part2FromValue = "1a";
        assertEquals("'a' is not an allowed character in ADI-var",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        filter.Part2FromValue = "12";
        filter.Part2ToValue = "1a";
        assertEquals("'a' is not an allowed character in ADI-var",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
    }

    @Test
    public void usDodAndGidValuesReadBack() throws Exception {
        // Header 53 values come back without padding because this filter has no max length set, so
        // "0128" reads as "128" and is placed below "1000".
        EPCFilter filter = Filter(53, FilterMethod.Partition1);
        filter.Part1Value = "12345";
        assertEquals("12345", SetAndGet(filter).Part1Value);
        filter.FilterMethod = FilterMethod.Partition2;
        filter.Part2FromValue = "1000";
        assertEquals("1000", SetAndGet(filter).Part2ToValue);
        filter.Part2FromValue = "1000";
        filter.Part2ToValue = "0128";
        EPCFilter read = SetAndGet(filter);
        assertEquals("128", read.Part2FromValue);
        assertEquals("1000", read.Part2ToValue);

        // Header 47 accepts letters in the first partition.
        filter = Filter(47, FilterMethod.Partition1);
        filter.Part1Value = "ABCDE";
        assertEquals("ABCDE", SetAndGet(filter).Part1Value);
    }

    @Test
    public void aDisabledFilterClearsBoth() throws Exception {
        EPCFilter filter = Filter(48, FilterMethod.FilterValue);
        configurator.SetEPCFilter(filter);
        filter.Enabled = false;
        // The same filter still carries IncludePattern when it is disabled, yet the type reads
        // back as None, so a disabled filter is stored without a type.
        configurator.SetEPCFilter(filter);
        EPCFilter read = configurator.GetEPCFilter();
        assertFalse(read.Enabled);
        assertEquals(EPCFilterType.None, read.FilterType);
    }

    @Test
    public void valuesOutsideTheEncodingAreRefused() {
        EPCFilter filter = Filter(48, FilterMethod.FilterValue);
        // 8 is one past 7, the bound the other test uses for header 48.
        filter.FilterValue = 8;
        assertEquals("The filter value is out of its legal range",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        filter.Encoding = 53;
        assertEquals("GID96 does not include a filter value",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        // Each step changes only one or two fields of the same filter, so each message names the
        // check that now fails; after the switch to Partition2, the five-digit Part1Value is still
        // set but no longer reported.
        filter.FilterMethod = FilterMethod.Partition1;
        filter.Encoding = 48;
        filter.Part1Value = "12345";
        assertEquals("GS1 Company Prefix is invalid",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        filter.FilterMethod = FilterMethod.Partition2;
        filter.Part2FromValue = "123";
        // For header 48 the table above gives 7 as the largest partition 2 digit count, so a
        // length of 8 is refused.
        filter.Part2MaxLength = 8;
        assertEquals("The Individual Asset Reference is out of its legal range",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        // With a length of 2, the three digits of "123" no longer fit.
        filter.Part2MaxLength = 2;
        assertEquals("The value in the second partition exceeds the partition's maximum length",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
        // Header 47 refuses second-partition filtering regardless of the values given.
        filter.Encoding = 47;
        assertEquals("Filtering by seiral number is not supported for USDoD",
                assertThrows(ConfiguratorException.class, () -> configurator.SetEPCFilter(filter)).getMessage());
    }
}
