/*
 * Drives ATRfidPR9200Reader under Robolectric against a ModulePR9200 served on a temporary socket
 * path, printing each return value and each listener callback. The module is built from a map of
 * canned replies keyed by PR9200Command and a list of two tags. Its path is published in a system
 * property before the reader is created. Each operation is followed by a call to events(), so the
 * callbacks it queues on the main looper print right after the line that started it. The try block
 * closes the module only after the reader has been destroyed.
 */
package com.ellevio.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.ATRfidPR9200Reader;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.LockType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.ResultCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ModulePR9200;

/** The PR9200 reader on the module stand-in: connect, inventory, memory read, write, lock, power, region. */
@RunWith(RobolectricTestRunner.class)
public class PR9200Example {

    /** Runs the reader's events, which it posts to the main looper, for a while. */
    private static void events(long millis) throws InterruptedException {
        // Polls until the deadline passes, sleeping 10 ms between passes, so events(300) makes
        // about 30 passes; callbacks posted late in an operation still get run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // idle() runs whatever is queued on the main looper at that moment, so the listener's
            // prints happen here on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The steps run in one fixed order because each one relies on the reader being connected and
     * the module still open.
     */
    @Test
    public void run() throws Exception {
        // A fresh temporary directory per run keeps the socket path from clashing with a file left
        // behind by an earlier run.
        Path socket = Files.createTempDirectory("pr9200").resolve("module.sock");
        Map<PR9200Command, byte[]> settings = new HashMap<>();
        // The module answers each command in this map with the bytes stored for it, so the
        // firmware and region printed below come from these entries.
        settings.put(PR9200Command.GetInfo, "2.1.0".getBytes());
        settings.put(PR9200Command.GetRegion, new byte[] {(byte) RegionType.Korea.getCode()});
        settings.put(PR9200Command.GetPower, new byte[] {0, 30});
        // try-with-resources closes the module even when a reader call throws, after destroy() in
        // the normal path.
        try (ModulePR9200 module = new ModulePR9200(socket, settings, Arrays.asList(
                new ModulePR9200.Tag("300833B2DDD9014000000001", "E2801100", "00000000", "00000000", -52),
                new ModulePR9200.Tag("300833B2DDD9014000000002", "E2801101", "00000000", "00000000", -64)))) {
            // The path is set before the reader is constructed on the line below.
            System.setProperty("rfid.port.pr9200", socket.toString());
            System.out.println("Module stand-in on " + socket);

            ATRfidPR9200Reader reader = new ATRfidPR9200Reader();
            // Each callback prints with a two-space indent, which sets the asynchronous events
            // apart from the direct return values.
            reader.setEventListener(new RfidReaderEventListener() {
                public void onReaderStateChanged(ReaderState state) { System.out.println("  state: " + state); }
                public void onReaderDetectTag(String tag) { System.out.println("  tag: " + tag); }
                public void onReaderResult(ResultCode code) { System.out.println("  result: " + code); }
                public void onReaderRssiChanged(int rssi) { System.out.println("  RSSI: " + rssi); }
            });
            // Java evaluates the concatenation left to right, so connect() runs before the
            // firmware and model are queried.
            System.out.println("connect: " + reader.connect() + ", firmware " + reader.getFirmewareVersion()
                    + ", model " + reader.getModelType());

            // The inventory keeps running until stop(), and the tags it detects arrive as
            // callbacks during the following events(300).
            System.out.println("inventory6cTag: " + reader.inventory6cTag());
            events(300);
            System.out.println("stop");
            // A second events() after stop() lets the resulting state change print before the
            // memory read starts.
            reader.stop();
            events(300);

            System.out.println("readMemory6c(TID, 0, 2): " + reader.readMemory6c(BankType.TID, 0, 2));
            events(400);
            // The User bank is read again right after the write, so the output shows what the
            // write left there.
            System.out.println("writeMemory(User, 0, CAFE): " + reader.writeMemory(BankType.User, 0, "CAFE"));
            events(400);
            System.out.println("readMemory6c(User, 0, 2): " + reader.readMemory6c(BankType.User, 0, 2));
            events(400);
            // Only the last of the five lock fields is Lock; the other four leave their areas
            // unchanged.
            LockParam lock = new LockParam(LockType.NoChange, LockType.NoChange, LockType.NoChange,
                    LockType.NoChange, LockType.Lock);
            System.out.println("lock(" + lock + "): " + reader.lock(lock));
            events(400);

            System.out.println("power " + reader.getPower() + " of " + reader.getPowerRange());
            // Each setter is followed by its getter, so the output shows the value the reader
            // reports after the change.
            reader.setPower(22);
            System.out.println("setPower(22): power " + reader.getPower());
            System.out.println("region " + reader.getRegion());
            reader.setRegion(RegionType.Euro);
            System.out.println("setRegion(Euro): region " + reader.getRegion());

            // The reader is destroyed inside the try block, while the module it talks to is still
            // open.
            reader.destroy();
            System.out.println("destroyed");
        }
    }
}
