/*
 * Runs TagOperator jobs against ReaderStandIn holding two tags and checks both the returned
 * DeviceResponse values and the calls the listener records. Setup connects and then turns the
 * device trigger off, which puts the reader in host mode; tagOperationsNeedHostMode shows that
 * with the trigger on, tag operations are refused before anything is sent. Writes, kills and locks
 * return their result directly, while inventory rounds and reads report through the harness
 * listener, so those tests wait with Await for a fixed number of calls. Tests can read or change
 * tag1's memory arrays directly to set passwords or check writes.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ReaderStandIn;

/**
 * The TagOperator's jobs against the reader stand-in and its two tags, in host mode.
 */
@RunWith(RobolectricTestRunner.class)
public class TagOperatorTest {
    /**
     * Each EPC and TID is 12 bytes, i.e. six 16-bit words, which is the unit the start and length
     * arguments below count in.
     */
    static final String EPC1 = "300833B2DDD9014000000001", TID1 = "E2801160200012345678AAAA";
    static final String EPC2 = "300833B2DDD9014000000002", TID2 = "E2801160200012345678BBBB";
    private static final byte[] PASSWORD = {0x11, 0x22, 0x33, 0x44};

    private ReaderHarness harness;
    /**
     * Kept in a field so tests can reach its Reserved and User memory.
     */
    private ReaderStandIn.Tag tag1 = new ReaderStandIn.Tag(EPC1, TID1);
    private TagOperator operator;

    @Before
    public void connect() throws Exception {
        harness = new ReaderHarness(tag1, new ReaderStandIn.Tag(EPC2, TID2)).Connect();
        operator = new TagOperator(harness.connector);
        // Trigger off means host mode, which every direct tag operation here needs.
        new Configurator(harness.connector).EnableDeviceTrigger(false);
    }

    @After
    public void disconnect() {
        harness.connector.Disconnect();
        harness.reader.Stop();
    }

    private static byte[] Hex(String hex) {
        // Turns hex text into bytes, e.g. "3008" into 0x30, 0x08.
        return Utility.StringToByteArray(hex);
    }

    @Test
    public void inventoryRoundsReportEachTagThenTheEnd() throws Exception {
        // Each round reports every tag and then a null-data OperationFinish; an EPC-only round
        // leaves the TID after the slash empty. The cancel adds no entry.
        operator.RFIDDirectStartInventoryRound(InventoryType.EPC, 1);
        operator.RFIDDirectStartInventoryRound(InventoryType.EPC_AND_TID, 1);
        operator.RFIDDirectCancelInventoryRound();
        // Results arrive asynchronously, so the list is compared only once seven calls, the
        // connected one included, have come in or five seconds have passed.
        assertEquals(Arrays.asList("connected",
                "inventory " + EPC1 + "/ OperationSuccess", "inventory " + EPC2 + "/ OperationSuccess", "inventory - OperationFinish",
                "inventory " + EPC1 + "/" + TID1 + " OperationSuccess", "inventory " + EPC2 + "/" + TID2 + " OperationSuccess",
                "inventory - OperationFinish"), harness.Await(7));
    }

    @Test
    public void readsTagMemoryByEpcAndByTid() throws Exception {
        // Start and length count 16-bit words: TID2 is E280 1160 2000 1234 5678 BBBB, so start 4
        // and length 2 give 5678BBBB. Word 3 of the EPC bank for 6 words gives all of EPC1, while
        // an EPC that matches no tag gives a single OperationFail with no finish entry.
        operator.RFIDDirectReadTagByEPC(null, Hex(EPC2), RFIDMemoryBank.TID, 4, 2, 3);
        operator.RFIDDirectReadTagByTID(null, Hex(TID1), RFIDMemoryBank.EPC, 3, 6, 0);
        operator.RFIDDirectReadTagByEPC(null, Hex("3008"), RFIDMemoryBank.User, 0, 1, 0);
        assertEquals(Arrays.asList("connected", "read 5678BBBB OperationSuccess", "read - OperationFinish",
                "read " + EPC1 + " OperationSuccess", "read - OperationFinish", "read - OperationFail"), harness.Await(6));
    }

    @Test
    public void writesTagMemoryByEpcAndByTid() throws Exception {
        // Start 1 is byte offset 2, so user memory becomes 0000CAFE0001, as checked below.
        assertEquals(DeviceResponse.OperationSuccess,
                operator.RFIDDirectWriteTagByEPC(null, Hex(EPC1), RFIDMemoryBank.User, 1, 0, Hex("CAFE0001")));
        // Rewrites the EPC bank of TID2's tag from word 2 with 1000 followed by ABCD1234. The tag
        // then no longer carries EPC2, so the next write addressed to EPC2 finds no tag and fails,
        // and the inventory lists ABCD1234 after EPC1.
        assertEquals(DeviceResponse.OperationSuccess,
                operator.RFIDDirectWriteTagByTID(null, Hex(TID2), RFIDMemoryBank.EPC, 2, 0, Hex("1000ABCD1234")));
        assertEquals(DeviceResponse.OperationFail,
                operator.RFIDDirectWriteTagByEPC(null, Hex(EPC2), RFIDMemoryBank.User, 0, 0, Hex("0000")));
        assertArrayEquals(Hex("0000CAFE0001"), Arrays.copyOf(tag1.User, 6));

        operator.RFIDDirectStartInventoryRound(InventoryType.EPC, 1);
        assertEquals("inventory ABCD1234/ OperationSuccess", harness.Await(4).get(2));
    }

    @Test
    public void aLargeStartAddressKeepsItsHighByte() throws Exception {
        // 0x100 is word 256. If only its low byte were sent, the start would be 0 and CAFE would
        // land at the start of user memory; instead the write fails and the first two bytes stay
        // zero.
        assertEquals(DeviceResponse.OperationFail,
                operator.RFIDDirectWriteTagByEPC(null, Hex(EPC1), RFIDMemoryBank.User, 0x100, 0, Hex("CAFE")));
        assertArrayEquals(new byte[2], Arrays.copyOf(tag1.User, 2));
    }

    @Test
    public void massiveReadAndWriteConfigureTheTriggerScan() throws Exception {
        Configurator configurator = new Configurator(harness.connector);
        configurator.SetScanMode(ScanMode.SingleTag);
        // The massive write sets up the trigger scan; the trigger is then enabled and pulled so
        // the write happens. Start 2 is byte 4, so BEEF lands in bytes 4 and 5.
        operator.RFIDWriteTagMassive(null, RFIDMemoryBank.User, Hex("BEEF"), 2, 1);
        configurator.EnableDeviceTrigger(true);
        harness.reader.PullTrigger();
        assertArrayEquals(Hex("00000000BEEF"), Arrays.copyOf(tag1.User, 6));

        // Reading TID words 2 to 4 switches the RFID mode to ReadTag; the pulled trigger then
        // sends tag1's words 2000 1234 5678 as a scan event.
        operator.RFIDReadTagMassive(null, RFIDMemoryBank.TID, 2, 3);
        assertEquals(RFIDMode.ReadTag, configurator.GetRFIDMode());
        harness.reader.PullTrigger();
        assertEquals("scan 200012345678", harness.Await(3).get(2));
    }

    @Test
    public void killRemovesTheTagOnlyWithItsKillPassword() throws Exception {
        // Reserved bytes 0 to 3 hold the kill password; a one-byte password fails, the right one
        // kills the tag, and the next round lists only EPC2.
        System.arraycopy(PASSWORD, 0, tag1.Reserved, 0, 4);
        assertEquals(DeviceResponse.OperationFail, operator.RFIDDirectKillTag(new byte[] {1}, Hex(EPC1)));
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectKillTag(PASSWORD, Hex(EPC1)));
        operator.RFIDDirectStartInventoryRound(InventoryType.EPC, 1);
        assertEquals(Arrays.asList("connected", "inventory " + EPC2 + "/ OperationSuccess", "inventory - OperationFinish"), harness.Await(3));
    }

    @Test
    public void lockGuardsTheBankUntilUnlocked() throws Exception {
        // Reserved bytes 4 to 7 hold the access password. After the lock, a write without it
        // returns TagLock and one with it succeeds, and after unlocking no password is needed; a
        // permanent lock on the EPC bank refuses both unlock and writes even with the password.
        System.arraycopy(PASSWORD, 0, tag1.Reserved, 4, 4);
        assertEquals(DeviceResponse.OperationFail, operator.RFIDDirectLockTag(null, Hex(EPC1), LockTarget.User));
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectLockTag(PASSWORD, Hex(EPC1), LockTarget.User));
        assertEquals(DeviceResponse.TagLock, operator.RFIDDirectWriteTagByEPC(null, Hex(EPC1), RFIDMemoryBank.User, 0, 0, Hex("0001")));
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectWriteTagByEPC(PASSWORD, Hex(EPC1), RFIDMemoryBank.User, 0, 0, Hex("0001")));
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectUnlockTag(PASSWORD, Hex(EPC1), LockTarget.User));
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectWriteTagByEPC(null, Hex(EPC1), RFIDMemoryBank.User, 0, 0, Hex("0002")));

        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectPermanentLockTag(PASSWORD, Hex(EPC1), LockTarget.EPC));
        assertEquals(DeviceResponse.TagLock, operator.RFIDDirectUnlockTag(PASSWORD, Hex(EPC1), LockTarget.EPC));
        assertEquals(DeviceResponse.TagLock, operator.RFIDDirectWriteTagByEPC(PASSWORD, Hex(EPC1), RFIDMemoryBank.EPC, 4, 0, Hex("0002")));
    }

    @Test
    public void tagOperationsNeedHostMode() throws Exception {
        // Turning the trigger on leaves host mode, so the kill is refused with an exception before
        // it reaches the tag.
        new Configurator(harness.connector).EnableDeviceTrigger(true);
        ConfiguratorException e = assertThrows(ConfiguratorException.class,
                () -> operator.RFIDDirectKillTag(PASSWORD, Hex(EPC1)));
        assertEquals("Unable to send host mode command in normal mode", e.getMessage());
    }
}
