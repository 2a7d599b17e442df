/*
 * Exercises the shared ATRfidReader from ATRfidManager as the app does, against a Module900MA on a
 * temporary path that holds three 6C tags. Module properties go in an EnumMap keyed by
 * AT900MAPropertyCode, with values kept as strings. A Runtime handler for the app's managed event
 * handler type prints every event, and an RFIDAT911_EventHandler is installed as the reader's
 * listener. Each reader call is followed by events(), which runs the main looper's queued
 * callbacks. ATRfidManager.onDestroy() and the final reference count run before the try block
 * closes the module.
 */
package com.ellevio.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellevio.lib.dev.ATRfidManager;
import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.LockType;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.TagType;
import com.ellevio.lib.util.SysUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import md5114ebd3adc0bc2de5cac0b412f5d049e.RFIDAT911_EventHandler;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Module900MA;

/**
 * The 900MA reader as the app uses it, on the module stand-in: the shared reader with the app's
 * event handler, an inventory, a single read, a memory read, a write and its read back, a lock,
 * power and region.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    /** Runs the reader's events, which it posts to the main looper, for about half a second. */
    private static void events() {
        // 50 passes of 10 ms come to about half a second, whatever the call. SysUtil.sleep catches
        // InterruptedException, so this method needs no throws clause.
        for (int i = 0; i < 50; i++) {
            SysUtil.sleep(10);
            // Idling the main looper runs the events the reader has posted so far; without it they
            // would stay queued and never print.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Throwable {
        Path socket = Files.createTempDirectory("900ma").resolve("ttyS3");
        // An EnumMap keeps the properties in the enum's declaration order.
        Map<AT900MAPropertyCode, String> properties = new EnumMap<>(AT900MAPropertyCode.class);
        properties.put(AT900MAPropertyCode.Version, "1.2.3");
        properties.put(AT900MAPropertyCode.ContinuousMode, "0");
        properties.put(AT900MAPropertyCode.AccessPassword, "0");
        properties.put(AT900MAPropertyCode.PowerGain, "30");
        // The region is stored as the decimal text of Korea's code, so getRegion() should report
        // Korea before setRegion(Euro) runs.
        properties.put(AT900MAPropertyCode.GlobalBand, String.valueOf(RegionType.Korea.getCode()));
        properties.put(AT900MAPropertyCode.PacketOption, "3");
        // Three tags with different last values, -52, -61 and -70, so the inventory and RSSI
        // events can be told apart by tag.
        try (Module900MA module = new Module900MA(socket, properties,
                new Module900MA.Tag(TagType.Tag6C, "300833B2DDD9014000000001", "00000000", "E2801105", "00000000", -52),
                new Module900MA.Tag(TagType.Tag6C, "300833B2DDD9014000000002", "00000000", "E2801106", "00000000", -61),
                new Module900MA.Tag(TagType.Tag6C, "300833B2DDD9014000000003", "00000000", "E2801107", "00000000", -70))) {
            // The property is set before ATRfidManager.getInstance() creates the reader.
            System.setProperty("rfid.port.900ma", socket.toString());
            System.out.println("Module stand-in with three tags on " + socket);

            // The managed side of the app's event handler prints each event it gets.
            Runtime.setHandler("StockMobile.Core.SAL.RFIDAT911+EventHandler", (peer, method, args) -> {
                // Returning null is the handler's whole result; the printed line is the only
                // effect of each event.
                System.out.println("  managed RFIDAT911.EventHandler." + method + " " + Arrays.toString(args));
                return null;
            });

            // The reference count is printed here and again after onDestroy(), so the two lines
            // show how the manager's count changes.
            ATRfidReader reader = ATRfidManager.getInstance();
            System.out.println("getInstance: firmware " + reader.getFirmewareVersion() + ", model "
                    + reader.getModelType() + ", references " + ATRfidManager.getRefCount());
            // The managed handler was registered above, before this listener is set, so events are
            // printed from the first call on.
            reader.setEventListener(new RFIDAT911_EventHandler());

            System.out.println("inventory6cTag: " + reader.inventory6cTag());
            events();
            System.out.println("stop");
            reader.stop();
            events();
            System.out.println("readEpc6cTag: " + reader.readEpc6cTag());
            events();

            // In a Gen2 EPC bank, words 0 and 1 hold the CRC and PC. Offset 2 with 6 words
            // therefore covers a 96-bit EPC, 24 hex digits, the same length as the tags' EPC
            // strings.
            System.out.println("readMemory6c(EPC, 2, 6): " + reader.readMemory6c(BankType.EPC, 2, 6));
            events();
            // The User bank is read back on the next call to show what the write stored.
            System.out.println("writeMemory(User, 0, CAFE): " + reader.writeMemory(BankType.User, 0, "CAFE"));
            events();
            System.out.println("readMemory6c(User, 0, 2): " + reader.readMemory6c(BankType.User, 0, 2));
            events();
            LockParam lock = new LockParam(LockType.NoChange, LockType.NoChange, LockType.NoChange,
                    LockType.NoChange, LockType.Lock);
            System.out.println("lock(" + lock + "): " + reader.lock(lock));
            events();

            System.out.println("power " + reader.getPower() + " of " + reader.getPowerRange());
            reader.setPower(22);
            System.out.println("setPower(22): power " + reader.getPower());
            System.out.println("region " + reader.getRegion());
            reader.setRegion(RegionType.Euro);
            System.out.println("setRegion(Euro): region " + reader.getRegion());

            // onDestroy() runs inside the try block, while the module it talks to is still open.
            ATRfidManager.onDestroy();
            System.out.println("onDestroy: references " + ATRfidManager.getRefCount());
        }
    }
}
