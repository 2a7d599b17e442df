/*
 * Checks how ATRfidManager counts references against the module that each test starts through
 * ModuleTestBase. Each getInstance call returns the same reader and adds one reference, while
 * onDestroy releases one, and the module stays connected until the last reference goes. A listener
 * set through a reference receives events until that reference is released. A connect that fails
 * returns null and leaves the count at 0.
 */
package com.ellevio.lib.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ellevio.lib.dev.rfid.type.ModelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ATRfidManagerTest extends ModuleTestBase {

    /** True while any thread of a Protocol900MA (its receiver or its watcher) runs. */
    private static boolean protocolThreadsRun() {
        // A thread counts when its class name contains the Protocol900MA$ nested-class marker and
        // it is still alive.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getName().contains("Protocol900MA$") && thread.isAlive());
    }

    @Test
    public void sharesOneConnectedReaderAndReleasesItWithTheLastReference() throws IOException {
        start(properties("J1.0.0"), tags());
        ATRfidReader first = ATRfidManager.getInstance();
        assertSame(first, ATRfidManager.getInstance());
        // Both getInstance calls above add a reference, so the count is 2.
        assertEquals(2, ATRfidManager.getRefCount());
        assertEquals("J1.0.0", first.getFirmewareVersion());
        assertEquals(ModelType.Japan, first.getModelType());
        assertEquals(24, first.getPowerRange().max);
        ATRfidManager.onDestroy();
        // Releasing one of the two references leaves the module connected.
        assertTrue(module.isConnected());
        ATRfidManager.onDestroy();
        assertEquals(0, ATRfidManager.getRefCount());
        // The disconnect and the thread stop are polled with await, since the test waits for both
        // to become true.
        await(() -> !module.isConnected() && !protocolThreadsRun());
    }

    @Test
    public void deliversEventsToTheLastListenerAndDropsItWithItsReference() throws IOException {
        start(properties("1.2.3"), tags()[2]);
        List<String> first = Collections.synchronizedList(new ArrayList<>());
        ATRfidManager.getInstance().setEventListener(recorder(first));
        connect();
        assertTrue(reader.inventory6bTag());
        reader.stop();
        expect("tag " + UID6B, STOP);
        // two references, two listeners: releasing one drops the newest listener
        ATRfidManager.onDestroy();
        assertEquals(1, reader.getListenerCount());
        assertTrue(reader.inventory6bTag());
        reader.stop();
        // Only the first recorder gets the tag and STOP now, and the test expects the events list
        // to stay empty.
        expect(first, "tag " + UID6B, STOP);
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFailedConnectLeavesNoReaderBehind() throws IOException {
        start(properties(""), tags());
        // Both calls return null, and neither adds a reference.
        assertNull(ATRfidManager.getInstance());
        assertNull(ATRfidManager.getInstance());
        assertEquals(0, ATRfidManager.getRefCount());
        await(() -> !module.isConnected() && !protocolThreadsRun());
    }
}
