/*
 * Gives the 900MA reader and protocol tests one shared fixture, which the tests use in a fixed
 * order. A test calls start to build a Module900MA on a fresh socket path and set rfid.port.900ma
 * to it. Then connect takes the shared reader from ATRfidManager and attaches a listener that
 * writes each callback as a string into events. The test triggers reader work and checks it with
 * expect, which pumps the Robolectric main looper, compares the whole recorded list and clears it.
 * release runs after each test and undoes both steps.
 */
package com.ellevio.lib.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.param.SimpleSelectionMask;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.dev.rfid.type.TagType;
import com.ellevio.lib.util.SysUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Module900MA;

/** Starts the 900MA module stand-in on a socket in a temporary folder and records reader events. */
public abstract class ModuleTestBase {

    public static final String EPC1 = "300833B2DDD9014000000001";
    public static final String EPC2 = "300833B2DDD9014000000002";
    public static final String PASSWORD2 = "12345678";
    public static final String TID2 = "E2801160";
    public static final String UID6B = "E004010012345678";
    public static final String RAIL = "52A1B2C3";
    /**
     * Same text the recorder writes for a change to the Stop state, so tests can list it among
     * expected events.
     */
    public static final String STOP = "state " + ReaderState.Stop;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Module900MA module;
    protected ATRfidReader reader;
    /**
     * expect copies and clears this list while holding the list's own lock, so no add from another
     * synchronized caller can fall between the copy and the clear.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Declared after events on purpose: field initializers run in order, so events is already
     * assigned when recorder captures it.
     */
    protected final RfidReaderEventListener listener = recorder(events);

    /**
     * Returns an EnumMap of ten properties, all given as strings, with the caller's version. The
     * 900MA reader test reads power 30 after defaultProperties, matching PowerGain here.
     */
    protected static Map<AT900MAPropertyCode, String> properties(String version) {
        Map<AT900MAPropertyCode, String> properties = new EnumMap<>(AT900MAPropertyCode.class);
        properties.put(AT900MAPropertyCode.Version, version);
        properties.put(AT900MAPropertyCode.ContinuousMode, "0");
        properties.put(AT900MAPropertyCode.AccessPassword, "0");
        properties.put(AT900MAPropertyCode.PowerGain, "30");
        properties.put(AT900MAPropertyCode.GlobalBand, "0");
        properties.put(AT900MAPropertyCode.LbtChannel, "0");
        properties.put(AT900MAPropertyCode.AntennaSwitchingCount, "1");
        properties.put(AT900MAPropertyCode.AntennaSwitchingTime, "100");
        properties.put(AT900MAPropertyCode.PowerIdleTime, "0");
        properties.put(AT900MAPropertyCode.PacketOption, "1");
        return properties;
    }

    /** Two 6C tags (the second with an access password), a 6B tag and a rail tag. */
    protected static Module900MA.Tag[] tags() {
        // Order matters: single reads of any type are expected to report EPC1, the first entry.
        // The tests read the fourth value back as TID and the fifth as user memory (writing BEEF
        // at word 0 of EPC2 reads back BEEF2222). The last value appears as the reported RSSI.
        return new Module900MA.Tag[] {
                new Module900MA.Tag(TagType.Tag6C, EPC1, "00000000", "E2801105", "00000000", -60),
                new Module900MA.Tag(TagType.Tag6C, EPC2, PASSWORD2, TID2, "11112222", -50),
                new Module900MA.Tag(TagType.Tag6B, UID6B, "00000000", "", "A1B2C3D4", -70),
                new Module900MA.Tag(TagType.TagRail, RAIL, "00000000", "", "", -40)};
    }

    protected static SimpleSelectionMask epcMask(String mask, MaskActionType action) {
        // Offset 32 is the position the tests use for EPC values; a shorter mask such as 300833B2
        // matches as a prefix.
        return new SimpleSelectionMask(BankType.EPC, 32, mask, action);
    }

    protected void start(Map<AT900MAPropertyCode, String> properties, Module900MA.Tag... tags) throws IOException {
        // newFolder makes a new directory on each call, so every test gets a socket path of its
        // own.
        Path socket = folder.newFolder().toPath().resolve("ttyS3");
        // Must be set before connect, since connect is the first step that reaches the manager.
        System.setProperty("rfid.port.900ma", socket.toString());
        module = new Module900MA(socket, properties, tags);
    }

    protected void connect() {
        // Each connect takes another reference; release calls onDestroy until getRefCount is zero,
        // so a test may connect more than once.
        reader = ATRfidManager.getInstance();
        reader.setEventListener(listener);
    }

    @After
    public void release() throws IOException {
        // Loops rather than calling once, so a test that reconnected still leaves no live reader
        // for the next test.
        while (ATRfidManager.getRefCount() > 0) {
            ATRfidManager.onDestroy();
        }
        // module stays null when start was never called or threw before assigning it.
        if (module != null) {
            module.close();
        }
    }

    /**
     * Writes lines such as "tag <epc>", "rssi -60" or "result " plus the code's text; expect
     * compares these strings exactly.
     */
    protected static RfidReaderEventListener recorder(List<String> log) {
        return new RfidReaderEventListener() {
            @Override
            public void onReaderStateChanged(ReaderState state) {
                log.add("state " + state);
            }

            @Override
            public void onReaderDetectTag(String epc) {
                log.add("tag " + epc);
            }

            @Override
            public void onReaderResult(ResultCode code) {
                log.add("result " + code);
            }

            @Override
            public void onReaderRssiChanged(int rssi) {
                log.add("rssi " + rssi);
            }
        };
    }

    /** Runs the main looper, where the reader delivers its events, until done or about 4 s pass. */
    protected static void await(BooleanSupplier done) {
        // Fails the test if done is still false after the last round.
        assertTrue(waitFor(done));
    }

    private static boolean waitFor(BooleanSupplier done) {
        // At most 200 rounds of a 20 ms sleep and a looper idle, about 4 s. The condition is
        // checked before each round, so a condition that is already true returns at once without
        // idling.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            SysUtil.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that events delivered by the last idle still count.
        return done.getAsBoolean();
    }

    /** Waits for the events expected, and a little for any more, then checks them and clears them. */
    protected void expect(String... expected) {
        expect(events, expected);
    }

    protected static void expect(List<String> log, String... expected) {
        // The result is ignored on purpose: a shortfall shows up in the assertEquals below, with
        // both lists in the failure message.
        waitFor(() -> log.size() >= expected.length);
        // The 50 ms pause and one more idle let surplus events arrive, so extra events fail this
        // check instead of leaking into the next expect.
        SysUtil.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Copy and clear under one lock, so an event cannot arrive between them and be dropped
        // unchecked.
        synchronized (log) {
            assertEquals(List.of(expected), new ArrayList<>(log));
            log.clear();
        }
    }
}
