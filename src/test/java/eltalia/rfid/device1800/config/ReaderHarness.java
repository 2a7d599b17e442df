package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.ReaderStandIn;

/**
 * A Connector linked to the reader stand-in through Robolectric's Bluetooth socket, recording the
 * listener calls it raises as text.
 */
class ReaderHarness implements IConfigEventListener {
    final List<String> calls = new CopyOnWriteArrayList<String>();
    final Connector connector = new Connector(this);
    final ReaderStandIn reader;

    ReaderHarness(ReaderStandIn.Tag... tags) {
        reader = new ReaderStandIn(new ArrayList<ReaderStandIn.Tag>(Arrays.asList(tags)));
    }

    /**
     * Starts the stand-in on the socket and connects to it.
     */
    ReaderHarness Connect() throws IOException {
        ShadowBluetoothSocket socket = shadowOf(Socket());
        reader.Start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        assertTrue(connector.Connect(ReaderStandIn.ADDRESS));
        return this;
    }

    /**
     * Connects to a socket that nothing answers: the test writes the reader's frames itself.
     */
    ShadowBluetoothSocket ConnectSilent() throws IOException {
        ShadowBluetoothSocket socket = shadowOf(Socket());
        assertTrue(connector.Connect(ReaderStandIn.ADDRESS));
        return socket;
    }

    /**
     * The socket Robolectric hands out for the reader's address.
     */
    static BluetoothSocket Socket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ReaderStandIn.ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /**
     * Waits up to five seconds for the listener calls to reach count.
     */
    List<String> Await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && calls.size() < count; i++) {
            Thread.sleep(50);
        }
        return calls;
    }

    public void onConnected() {
        calls.add("connected");
    }

    public void onDisconnected() {
        calls.add("disconnected");
    }

    public void onDataTransmission(EPCData data) {
        calls.add("scan " + Utility.ByteArrayToString(data.Data));
    }

    public void onDeviceEvent(int eventCode) {
        calls.add("event " + eventCode);
    }

    public void onInventory(InventoryData data, DeviceResponse response) {
        calls.add("inventory " + (data == null ? "-" : Utility.ByteArrayToString(data.EPC) + "/" + Utility.ByteArrayToString(data.TID)) + " " + response);
    }

    public void onReadTag(byte[] tagData, DeviceResponse response) {
        calls.add("read " + (tagData == null ? "-" : Utility.ByteArrayToString(tagData)) + " " + response);
    }
}
