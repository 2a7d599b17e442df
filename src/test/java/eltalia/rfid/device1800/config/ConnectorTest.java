/*
 * Checks the Connector's lifecycle and the frames it forwards to its listener, using the call list
 * that ReaderHarness records. Each test connects its own harness, or deliberately fails to, and
 * compares the recorded calls ("connected", "disconnected", "scan ...", "event ...") against an
 * exact ordered list.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ReaderStandIn;

/**
 * The Connector: connecting, disconnecting, and the reader's own frames raised on the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {

    @Test
    public void connectsAndDisconnectsOnce() throws Exception {
        ReaderHarness harness = new ReaderHarness().Connect();
        assertTrue(harness.connector.IsConnected());
        // The second Disconnect must do nothing: the list below holds exactly one "disconnected".
        harness.connector.Disconnect();
        harness.connector.Disconnect();
        assertFalse(harness.connector.IsConnected());
        // Listener calls may arrive on another thread, so the test waits before comparing the full
        // list.
        Thread.sleep(200);
        assertEquals(Arrays.asList("connected", "disconnected"), harness.calls);
        harness.reader.Stop();
    }

    @Test
    public void aRefusedConnectionIsReported() throws Exception {
        // With the socket from ReaderHarness.Socket closed and the harness never connected,
        // Connect to the reader's address returns false instead of throwing.
        ReaderHarness.Socket().close();
        ReaderHarness harness = new ReaderHarness();
        assertFalse(harness.connector.Connect(ReaderStandIn.ADDRESS));
        assertFalse(harness.connector.IsConnected());
        assertFalse(harness.connector.Connect("not an address"));
        // A failed connect, for either reason, raises no listener call.
        assertTrue(harness.calls.isEmpty());
    }

    @Test
    public void triggerPullsArriveAsEventsInHostModeAndAsScanDataOtherwise() throws Exception {
        ReaderHarness harness = new ReaderHarness(new ReaderStandIn.Tag(TagOperatorTest.EPC1, TagOperatorTest.TID1),
                new ReaderStandIn.Tag(TagOperatorTest.EPC2, TagOperatorTest.TID2)).Connect();
        Configurator configurator = new Configurator(harness.connector);
        configurator.SetScanMode(ScanMode.MultiTag);
        // In multi-tag mode with the device trigger on, a pull yields one scan call per tag; once
        // the trigger is disabled, the same pull arrives as a single trigger event, so Await(4)
        // covers connected, two scans and the event.
        harness.reader.PullTrigger();
        configurator.EnableDeviceTrigger(false);
        harness.reader.PullTrigger();
        assertEquals(Arrays.asList("connected", "scan " + TagOperatorTest.EPC1, "scan " + TagOperatorTest.EPC2,
                "event " + ReaderStandIn.TRIGGER_EVENT), harness.Await(4));
        harness.connector.Disconnect();
        harness.reader.Stop();
    }
}
