/*
 * Checks ATRfidPR9200Reader on its own, without the manager, against a ModulePR9200 on a socket
 * path. setUp configures the module, points rfid.port.pr9200 at it, logs each listener callback as
 * a string and connects. Tests then run operations and use await, which pumps the main looper
 * until the expected events have arrived in order. await returns every event seen, so a test can
 * also check what did not appear. tearDown destroys the reader before closing the module.
 */
package com.ellevio.lib.dev.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.SimpleSelectionMask;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.LockType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.ResultCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ModulePR9200;

@RunWith(RobolectricTestRunner.class)
public class ATRfidPR9200ReaderTest {

    static final String EPC1 = "300833B2DDD9014000000001";
    static final String EPC2 = "300833B2DDD9014000000002";

    private final List<String> events = new ArrayList<>();
    private ModulePR9200 module;
    private ATRfidPR9200Reader reader;

    @Before
    public void setUp() throws Exception {
        // A new temp directory per test keeps socket paths apart.
        Path socket = Files.createTempDirectory("pr9200").resolve("module.sock");
        Map<PR9200Command, byte[]> settings = new HashMap<>();
        // The map is keyed by the command that reads each value. The tests expect GetInfo J2.1 to
        // give model Japan and ASCII '3' to give region USA. Power 0,20 reads as 20, and
        // GetFreqParam 0,5 (binary 101) reads as channels 0 and 2 on.
        settings.put(PR9200Command.GetInfo, "J2.1".getBytes());
        settings.put(PR9200Command.GetRegion, new byte[] {'3'});
        settings.put(PR9200Command.GetPower, new byte[] {0, 20});
        settings.put(PR9200Command.GetFreqParam, new byte[] {0, 5});
        // Tag arguments are EPC, TID, user memory, password and RSSI, as the memory and mask tests
        // read them back.
        module = new ModulePR9200(socket, settings, Arrays.asList(
                new ModulePR9200.Tag(EPC1, "E2801100", "00000000", "00000000", -60),
                new ModulePR9200.Tag(EPC2, "E2801101", "11112222", "12345678", -48)));
        System.setProperty("rfid.port.pr9200", socket.toString());
        reader = new ATRfidPR9200Reader();
        reader.setEventListener(new RfidReaderEventListener() {
            public void onReaderStateChanged(ReaderState state) { events.add("state " + state); }
            public void onReaderDetectTag(String epc) { events.add("tag " + epc); }
            public void onReaderResult(ResultCode code) { events.add("result " + code); }
            public void onReaderRssiChanged(int rssi) { events.add("rssi " + rssi); }
        });
        // connectFailsWhenTheModuleDoesNotAnswer shows connect returns false when no reply comes.
        assertTrue(reader.connect());
    }

    @After
    public void tearDown() throws Exception {
        reader.destroy();
        module.close();
    }

    /** Runs the posted events until the given ones have arrived, in order, and returns them all. */
    private List<String> await(String... expected) throws InterruptedException {
        // Polls about every 10 ms for up to 3 s, idling the looper each round so posted events are
        // delivered.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            // containsAll ignores order; order is checked after the loop.
            if (events.containsAll(Arrays.asList(expected))) {
                break;
            }
        }
        List<String> seen = new ArrayList<>(events);
        // Filtering a copy down to the expected strings checks their order while ignoring other
        // events in between, such as rssi events among tags.
        seen.retainAll(Arrays.asList(expected));
        assertEquals(Arrays.asList(expected), seen);
        // Everything seen is returned before clearing, so callers can assert on events they did
        // not wait for.
        List<String> all = new ArrayList<>(events);
        events.clear();
        return all;
    }

    @Test
    public void connectReadsTheFirmwareVersionAndModel() {
        assertEquals("J2.1", reader.getFirmewareVersion());
        assertEquals(ModelType.Japan, reader.getModelType());
        assertEquals(4, reader.getPowerRange().min);
        assertEquals(ReaderState.Stop, reader.getState());
    }

    @Test
    public void connectFailsWhenTheModuleDoesNotAnswer() throws Exception {
        Path socket = Files.createTempDirectory("pr9200").resolve("mute.sock");
        // A module with no settings and no tags never answers, so connect returns false; the try
        // closes the module afterwards.
        try (ModulePR9200 mute = new ModulePR9200(socket, new HashMap<>(), new ArrayList<>())) {
            System.setProperty("rfid.port.pr9200", socket.toString());
            ATRfidPR9200Reader other = new ATRfidPR9200Reader();
            assertFalse(other.connect());
            other.destroy();
        }
    }

    @Test
    public void inventory6cReportsEveryTagUntilStop() throws Exception {
        assertTrue(reader.inventory6cTag());
        // A second operation during the inventory is refused.
        assertFalse(reader.readEpc6cTag());
        List<String> all = await("rssi -60", "tag " + EPC1, "rssi -48", "tag " + EPC2);
        // No Stop arrives before stop is called.
        assertFalse(all.contains("state Stop"));
        reader.stop();
        await("state Stop");
        assertEquals(ReaderState.Stop, reader.getState());
    }

    @Test
    public void inventory6cWithAMaskReportsTheSelectedTagsOnly() throws Exception {
        // An EPC Match at offset 32 leaves only EPC2.
        assertTrue(reader.inventory6cTag(new SimpleSelectionMask(BankType.EPC, 32, EPC2, MaskActionType.Match)));
        assertFalse(await("tag " + EPC2).contains("tag " + EPC1));
        reader.stop();
        await("state Stop");
        // A NonMatch on the second tag's TID at offset 0 leaves only EPC1.
        assertTrue(reader.inventory6cTag(new SimpleSelectionMask(BankType.TID, 0, "E2801101", MaskActionType.NonMatch)));
        assertFalse(await("tag " + EPC1).contains("tag " + EPC2));
    }

    @Test
    public void singleReadStopsAtTheFirstTagOrWhenNoneAnswers() throws Exception {
        assertTrue(reader.readEpc6cTag());
        // The single read ends with Stop after EPC1 and never reports EPC2.
        assertFalse(await("tag " + EPC1, "state Stop").contains("tag " + EPC2));
        // No tag matches FFFF, so the read ends with a Timeout result and Stop.
        assertTrue(reader.readEpc6cTag(new SimpleSelectionMask(BankType.EPC, 32, "FFFF", MaskActionType.Match)));
        await("result Timeout", "state Stop");
    }

    @Test
    public void inventory6bAndSingleRead6bReportTags() throws Exception {
        // The 6B calls report the same two EPCs as the 6C ones, and the single 6B read follows the
        // EPC mask.
        assertTrue(reader.inventory6bTag());
        await("tag " + EPC1, "tag " + EPC2);
        reader.stop();
        await("state Stop");
        assertTrue(reader.readEpc6bTag(new SimpleSelectionMask(BankType.EPC, 32, EPC2, MaskActionType.Match)));
        await("tag " + EPC2, "state Stop");
        assertEquals(ReaderState.Stop, reader.getState());
    }

    @Test
    public void readMemoryReportsTheWordsAsked() throws Exception {
        // Word 1 of EPC1's TID E2801100 is 1100. Word 2 is past its two words, so the module
        // answers Memory Overrun.
        assertTrue(reader.readMemory6c(BankType.TID, 1, 1));
        await("tag 1100", "state Stop");
        assertTrue(reader.readMemory6c(BankType.TID, 2, 1));
        await("result Memory Overrun", "state Stop");
    }

    @Test
    public void writeMemoryChangesTheTagAndReadsBack() throws Exception {
        SimpleSelectionMask second = new SimpleSelectionMask(BankType.EPC, 32, EPC2, MaskActionType.Match);
        // Writing ABCD at word 1 with the password reads back as 1111ABCD. Without the password
        // the write answers None Specific Error, where the 900MA test expects Memory Locked.
        assertTrue(reader.writeMemory(BankType.User, 1, "ABCD", "12345678", second));
        await("result Success", "state Stop");
        assertTrue(reader.readMemory6c(BankType.User, 0, 2, "12345678", second));
        await("tag 1111ABCD", "state Stop");
        assertTrue(reader.writeMemory(BankType.User, 0, "0000", second));
        await("result None Specific Error", "state Stop");
    }

    @Test
    public void lockAnswersItsResult() throws Exception {
        LockParam param = new LockParam(LockType.NoChange, LockType.Lock, LockType.Lock,
                LockType.NoChange, LockType.NoChange);
        // With no password and no mask, the lock answers Success, then Stop.
        assertTrue(reader.lock(param));
        await("result Success", "state Stop");
    }

    @Test
    public void settingsGoToTheModuleAndBack() throws Exception {
        assertEquals(20, reader.getPower());
        reader.setPower(27);
        assertEquals(27, reader.getPower());
        assertEquals(RegionType.USA, reader.getRegion());
        reader.setRegion(RegionType.Euro);
        assertEquals(RegionType.Euro, reader.getRegion());
        assertArrayEquals(new boolean[] {true, false, true}, reader.getLbtChannel(3));
        reader.setLbtChannel(new boolean[] {false, true});
        // Two channels set and three read: the third comes back false.
        assertArrayEquals(new boolean[] {false, true, false}, reader.getLbtChannel(3));
        // defaultProperties returns power and region to the module's starting 20 and USA, even
        // after saveProperties has stored 27 and Euro.
        reader.saveProperties();
        reader.defaultProperties();
        assertEquals(20, reader.getPower());
        assertEquals(RegionType.USA, reader.getRegion());
    }
}
