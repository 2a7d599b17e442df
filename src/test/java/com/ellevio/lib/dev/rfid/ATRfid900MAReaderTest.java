/*
 * Checks the 900MA reader end to end against a module started with version 1.2.3 and the four
 * default tags, through the shared reader and the event strings the base class records. The
 * expected lists fix the event sequences. Continuous inventories report tags until stop and then
 * one Stop. Single reads and readAnyTagEx report the first tag and then two Stops. Memory, write
 * and lock calls report one tag or result, then Stop. The last test checks setting round trips and
 * that saved settings return after a reconnect.
 */
package com.ellevio.lib.dev.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevio.lib.dev.ATRfidManager;
import com.ellevio.lib.dev.ModuleTestBase;
import com.ellevio.lib.dev.rfid.param.BaseSelectionMask;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.LockType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.util.SysUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ATRfid900MAReaderTest extends ModuleTestBase {

    private static final String SUCCESS = "result " + ResultCode.Success;
    private static final String LOCKED = "result " + ResultCode.MemoryLocked;

    @Before
    public void connectToModule() throws IOException {
        // Version 1.2.3 is what readsAndWritesTheModuleSettings expects getFirmewareVersion to
        // return.
        start(properties("1.2.3"), tags());
        connect();
    }

    @Test
    public void continuousInventoriesReportTheTagsOfTheirTypeUntilStopped() {
        // With RSSI reporting on, each tag event is followed by an rssi event carrying that tag's
        // value from tags().
        reader.setReportRssi(true);
        assertTrue(reader.inventory6cTag());
        reader.stop();
        // Only the two 6C tags appear, in tags() order; the 6B and rail tags do not.
        expect("tag " + EPC1, "rssi -60", "tag " + EPC2, "rssi -50", STOP);
        reader.setReportRssi(false);
        assertTrue(reader.inventory6bTag());
        reader.stop();
        expect("tag " + UID6B, STOP);
        assertTrue(reader.inventoryRailTag());
        reader.stop();
        expect("tag " + RAIL, STOP);
        assertTrue(reader.inventoryAnyTag());
        reader.stop();
        // inventoryAnyTag reports all four types in tags() order.
        expect("tag " + EPC1, "tag " + EPC2, "tag " + UID6B, "tag " + RAIL, STOP);
    }

    @Test
    public void singleReadsReportTheFirstTagAndStopTheModule() {
        // the second Stop is the module's answer to the stop byte that the reader sends
        assertTrue(reader.readEpc6cTag());
        expect("tag " + EPC1, STOP, STOP);
        assertTrue(reader.readEpc6bTag());
        expect("tag " + UID6B, STOP, STOP);
        assertTrue(reader.readEpcRailTag());
        expect("tag " + RAIL, STOP, STOP);
        // the module reports all four tags; the reader keeps the first
        assertTrue(reader.readEpcAnyTag());
        expect("tag " + EPC1, STOP, STOP);
        // After a single read ends, the reader is back in Stop and accepts new operations.
        assertEquals(ReaderState.Stop, reader.getState());
    }

    @Test
    public void maskedInventoriesReportTheSelectedTags() {
        // A Match on EPC2 leaves only the second tag.
        assertTrue(reader.inventory6cTag(epcMask(EPC2, MaskActionType.Match)));
        reader.stop();
        expect("tag " + EPC2, STOP);
        // A NonMatch on EPC1 excludes the first tag, so the single read stops at EPC2 instead.
        assertTrue(reader.readEpc6cTag(epcMask(EPC1, MaskActionType.NonMatch)));
        expect("tag " + EPC2, STOP, STOP);
        // Both 6C EPCs start with 300833B2, while the 6B and rail ids do not, so only EPC1 and
        // EPC2 are reported.
        assertTrue(reader.inventoryAnyTag(epcMask("300833B2", MaskActionType.Match)));
        // The state names the running job: any tag type, many tags.
        assertEquals(ReaderState.InventoryAnyMulti, reader.getState());
        reader.stop();
        expect("tag " + EPC1, "tag " + EPC2, STOP);
        // 6B selection at offset 0: UID6B begins with E004.
        assertTrue(reader.inventory6bTag(new com.ellevio.lib.dev.rfid.param.SimpleSelectionMask(
                BankType.EPC, 0, "E004", MaskActionType.Match)));
        reader.stop();
        expect("tag " + UID6B, STOP);
    }

    @Test
    public void aRunningReaderRefusesOperationsUntilStopped() {
        // While an inventory runs, each other call returns false. The events after stop hold only
        // the inventory's tags, so none of the refused calls produced events.
        assertTrue(reader.inventory6cTag());
        assertFalse(reader.readEpc6cTag());
        assertFalse(reader.readMemory6c(BankType.EPC, 2, 6));
        assertFalse(reader.writeMemory(BankType.User, 0, "CAFE"));
        assertFalse(reader.lock(new LockParam()));
        reader.stop();
        expect("tag " + EPC1, "tag " + EPC2, STOP);
        assertTrue(reader.readEpc6cTag());
        expect("tag " + EPC1, STOP, STOP);
    }

    @Test
    public void readAnyTagExEndsWithTheFirst6cTag() {
        // Ends like the other single reads: the first 6C tag, then two Stops.
        assertTrue(reader.readAnyTagEx());
        expect("tag " + EPC1, STOP, STOP);
    }

    @Test
    public void readAnyTagExStopsAfterItsTimeoutAndNotAfterStopOrDestroy() {
        // With no tags, readAnyTagEx stays in Inventory6cSingle until its own timeout. Moving the
        // looper clock 1000 ms fires that timeout, which gives one Stop.
        module.tags.clear();
        assertTrue(reader.readAnyTagEx());
        assertEquals(ReaderState.Inventory6cSingle, reader.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        expect(STOP);
        // Stopped before its timeout, the read gives one Stop.
        assertTrue(reader.readAnyTagEx());
        reader.stop();
        expect(STOP);
        // the stopped read's timeout must not stop the next operation
        assertTrue(reader.inventory6cTag());
        // The earlier read's timeout is now past due; after 300 ms more, the new inventory must
        // still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SysUtil.sleep(300);
        assertEquals(ReaderState.Inventory6cMulti, reader.getState());
        reader.stop();
        expect(STOP);
        assertTrue(reader.readAnyTagEx());
        // The reader is destroyed with a read pending; the following idle lets that read's timeout
        // come due afterwards, and the test passes only if nothing fails there.
        ATRfidManager.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void readsTagMemory() {
        // Word 2 for 6 words is 24 hex digits, exactly the first tag's EPC.
        assertTrue(reader.readMemory6c(BankType.EPC, 2, 6));
        expect("tag " + EPC1, STOP);
        // The TID read selected by EPC2 with its password gives TID2: 2 words, 8 hex digits.
        assertTrue(reader.readMemory6c(BankType.TID, 0, 2, PASSWORD2, epcMask(EPC2, MaskActionType.Match)));
        expect("tag " + TID2, STOP);
        // For 6B the tests expect byte counts: 0 through 8 gives the 16-digit UID.
        assertTrue(reader.readMemory6b(0, 8));
        expect("tag " + UID6B, STOP);
        // Offset 8 with length 2 gives 4 digits, A1B2, the start of the 6B tag's fourth value
        // A1B2C3D4.
        assertTrue(reader.readMemory6b(8, 2, new BaseSelectionMask(0, "E004", MaskActionType.Match)));
        expect("tag A1B2", STOP);
    }

    @Test
    public void writesTagMemory() {
        // CAFE goes into word 1 of the first tag's user memory; reading 2 words from 0 then gives
        // 0000CAFE, since word 0 keeps its 0000.
        assertTrue(reader.writeMemory(BankType.User, 1, "CAFE"));
        expect(SUCCESS, STOP);
        assertTrue(reader.readMemory6c(BankType.User, 0, 2));
        expect("tag 0000CAFE", STOP);
        // With the password, word 0 of EPC2 becomes BEEF while word 1 keeps 2222 from 11112222.
        assertTrue(reader.writeMemory(BankType.User, 0, "BEEF", PASSWORD2, epcMask(EPC2, MaskActionType.Match)));
        expect(SUCCESS, STOP);
        assertTrue(reader.readMemory6c(BankType.User, 0, 2, PASSWORD2, epcMask(EPC2, MaskActionType.Match)));
        expect("tag BEEF2222", STOP);
    }

    @Test
    public void aWrongPasswordOrAMissingTagAnswersItsFailure() {
        // EPC2 has an access password, so a write without it answers MemoryLocked. A wrong
        // password does the same for a read, and a mask no tag matches answers Timeout. Each case
        // still ends with Stop.
        assertTrue(reader.writeMemory(BankType.User, 0, "BEEF", epcMask(EPC2, MaskActionType.Match)));
        expect(LOCKED, STOP);
        assertTrue(reader.readMemory6c(BankType.User, 0, 2, "87654321", epcMask(EPC2, MaskActionType.Match)));
        expect(LOCKED, STOP);
        assertTrue(reader.writeMemory(BankType.User, 0, "BEEF", epcMask("FFFF", MaskActionType.Match)));
        expect("result " + ResultCode.Timeout, STOP);
    }

    @Test
    public void locksTags() {
        LockParam param = new LockParam(LockType.NoChange, LockType.Lock, LockType.Lock, LockType.NoChange,
                LockType.NoChange);
        // Without a password the first tag locks, but EPC2 answers MemoryLocked until PASSWORD2 is
        // given.
        assertTrue(reader.lock(param));
        expect(SUCCESS, STOP);
        assertTrue(reader.lock(param, epcMask(EPC2, MaskActionType.Match)));
        expect(LOCKED, STOP);
        assertTrue(reader.lock(param, PASSWORD2, epcMask(EPC2, MaskActionType.Match)));
        expect(SUCCESS, STOP);
    }

    @Test
    public void readsAndWritesTheModuleSettings() {
        assertEquals("1.2.3", reader.getFirmewareVersion());
        assertEquals(ModelType.Normal, reader.getModelType());
        // The Normal model's lowest power is 10, unlike the PR9200 test's Japan model at 4.
        assertEquals(10, reader.getPowerRange().min);
        reader.setPower(20);
        assertEquals(20, reader.getPower());
        reader.setRegion(RegionType.Euro);
        assertEquals(RegionType.Euro, reader.getRegion());
        reader.setLbtChannel(new boolean[] {true, false, true});
        // Three channels set and four read: the fourth comes back false.
        assertArrayEquals(new boolean[] {true, false, true, false}, reader.getLbtChannel(4));
        reader.setInventoryCount(3);
        assertEquals(3, reader.getInventoryCount());
        reader.setInventoryTime(250);
        assertEquals(250, reader.getInventoryTime());
        reader.setIdleTime(7);
        assertEquals(7, reader.getIdleTime());
        reader.setReportRssi(true);
        assertTrue(reader.getReportRssi());
        // defaultProperties brings power back to 30 and RSSI reporting off. The reconnect below
        // still reads the saved 20 and Euro.
        reader.saveProperties();
        reader.defaultProperties();
        assertEquals(30, reader.getPower());
        assertFalse(reader.getReportRssi());
        // a new connection powers the module up with the saved settings
        ATRfidManager.onDestroy();
        connect();
        assertEquals(20, reader.getPower());
        assertEquals(RegionType.Euro, reader.getRegion());
    }
}
