/*
 * Checks ProtocolPR9200's framing over a SerialPort connected to a Unix domain socket, with the
 * test holding the accepted end as the module. exchange sends a request from a background thread
 * and matches the bytes against ModulePR9200.frame. It then writes the reply chunks with pauses
 * and waits for the result. The tests cover split and corrupt frames, failure replies,
 * notifications mixed with a reply, the sent CRC, and stop ending a pending request.
 */
package com.ellevio.lib.dev.rfid.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200MessageType;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Result;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.system.comm.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.ModulePR9200;

/** The test plays the module: it reads each request and writes the reply bytes as it likes. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolPR9200Test {

    /**
     * Written by the listener and read by the test; the copy-on-write list allows both without a
     * lock.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private ServerSocketChannel server;
    private SocketChannel module;
    private SerialPort port;
    private ProtocolPR9200 protocol;

    @Before
    public void setUp() throws Exception {
        Path socket = Files.createTempDirectory("pr9200").resolve("frames.sock");
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        port = new SerialPort(socket.toString(), 115200);
        // The port must connect first: accept blocks until that connection arrives.
        port.connect();
        module = server.accept();
        protocol = new ProtocolPR9200(port, new RfidReaderEventListener() {
            public void onReaderStateChanged(ReaderState state) { events.add("state " + state); }
            public void onReaderDetectTag(String epc) { events.add("tag " + epc); }
            public void onReaderResult(ResultCode code) { events.add("result " + code); }
            public void onReaderRssiChanged(int rssi) { events.add("rssi " + rssi); }
        });
        protocol.start();
    }

    @After
    public void tearDown() throws Exception {
        protocol.stop();
        port.disconnect();
        module.close();
        server.close();
    }

    /** Sends the request, reads it on the module side, writes the given chunks and returns the result. */
    private PR9200Result exchange(PR9200Command cmd, byte[]... chunks) throws Exception {
        FutureTask<PR9200Result> request = new FutureTask<>(() -> protocol.sendPacket(cmd, new byte[0]));
        new Thread(request).start();
        // A request with an empty body is an 8-byte frame. Reading exactly 8 leaves the reply
        // chunks as the only traffic afterwards.
        ByteBuffer sent = ByteBuffer.allocate(8);
        while (sent.hasRemaining()) {
            module.read(sent);
        }
        assertArrayEquals(ModulePR9200.frame(PR9200MessageType.Command, cmd, new byte[0]), sent.array());
        for (byte[] chunk : chunks) {
            module.write(ByteBuffer.wrap(chunk));
            // The pause lets the protocol receive each chunk in a separate read.
            Thread.sleep(50);
        }
        // Throws a timeout exception if no result comes within 2 s.
        return request.get(2, TimeUnit.SECONDS);
    }

    private static byte[] frame(PR9200MessageType type, PR9200Command cmd, byte... body) {
        return ModulePR9200.frame(type, cmd, body);
    }

    @Test
    public void aFrameSplitAcrossReadsIsJoinedAndNoiseSkipped() throws Exception {
        byte[] bad = frame(PR9200MessageType.Response, PR9200Command.GetPower, (byte) 0, (byte) 99);
        // Flips the low bit of bad's last byte, so its CRC no longer checks and the frame is
        // dropped.
        bad[bad.length - 1] ^= 1;
        byte[] reply = frame(PR9200MessageType.Response, PR9200Command.GetPower, (byte) 0, (byte) 25);
        ByteBuffer all = ByteBuffer.allocate(30).put((byte) 0x11).put(bad).put(reply);
        // One noise byte plus two 10-byte frames is 21 bytes. The 14-byte first chunk holds the
        // noise, all of bad and 3 bytes of reply, leaving 7 bytes of reply for the second read.
        PR9200Result result = exchange(PR9200Command.GetPower, Arrays.copyOf(all.array(), 14),
                Arrays.copyOfRange(all.array(), 14, all.position()));
        // Only the intact reply's 0,25 comes back; the 99 in the corrupt frame never reaches the
        // caller.
        assertEquals(0, result.getErrorCode());
        assertArrayEquals(new byte[] {0, 25}, result.getData());
    }

    @Test
    public void aFailureReplyGivesItsErrorCode() throws Exception {
        // A CommandFailure reply ends the request with its byte as the error code and no data.
        PR9200Result result = exchange(PR9200Command.SetPower,
                frame(PR9200MessageType.Response, PR9200Command.CommandFailure, (byte) 0x0E));
        assertEquals(0x0E, result.getErrorCode());
        assertNull(result.getData());
    }

    @Test
    public void notificationsBetweenRepliesGoToTheListener() throws Exception {
        byte[] tag = frame(PR9200MessageType.Notification, PR9200Command.StartAutoRead2, "3000AB".getBytes());
        byte[] rssi = frame(PR9200MessageType.Notification, PR9200Command.GetRSSI, (byte) 0xFF, (byte) 0xC4);
        byte[] reply = frame(PR9200MessageType.Response, PR9200Command.GetRegion, (byte) '2');
        byte[] stop = frame(PR9200MessageType.Notification, PR9200Command.StopAutoRead2);
        byte[] failed = frame(PR9200MessageType.Notification, PR9200Command.CommandFailure, (byte) 0x04);
        // Starts from a running state, so the stop notification can be seen to move it to Stop.
        protocol.setState(ReaderState.Inventory6cMulti);
        ByteBuffer all = ByteBuffer.allocate(100).put(tag).put(rssi).put(reply).put(stop).put(failed);
        // All five frames arrive in one write. sendPacket returns only the GetRegion reply, and
        // the other four go to the listener in order: FF C4 as rssi -60, and failure byte 0x04 as
        // Memory Locked.
        PR9200Result result = exchange(PR9200Command.GetRegion, Arrays.copyOf(all.array(), all.position()));
        assertArrayEquals(new byte[] {'2'}, result.getData());
        assertEquals(List.of("tag 3000AB", "rssi -60", "state Stop", "result Memory Locked"), events);
        assertEquals(ReaderState.Stop, protocol.getState());
    }

    /** CRC-16 (1021 from FFFF) run from the message type through the frame's own CRC leaves zero. */
    @Test
    public void aSentFrameCarriesTheCrcOfTypeThroughEndMark() throws Exception {
        // A two-byte body gives 8 + 2 = 10 bytes, the size read below.
        new Thread(() -> protocol.sendPacket(PR9200Command.SetPower, new byte[] {0, 27})).start();
        ByteBuffer sent = ByteBuffer.allocate(10);
        while (sent.hasRemaining()) {
            module.read(sent);
        }
        // The reply lets the sending thread finish.
        module.write(ByteBuffer.wrap(frame(PR9200MessageType.Response, PR9200Command.SetPower)));
        int crc = 0xFFFF;
        // Starts at index 1, skipping the byte before the message type.
        for (int i = 1; i < sent.limit(); i++) {
            crc ^= (sent.get(i) & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                // Shifts left one bit and applies polynomial 0x1021 when the top bit was set; the
                // mask below keeps the low 16 bits.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        assertEquals(0, crc & 0xFFFF);
    }

    /** Robolectric holds SystemClock still, so the Watcher never times the request out here. */
    @Test
    public void stopEndsARequestStillWaitingForItsReply() throws Exception {
        FutureTask<PR9200Result> request = new FutureTask<>(() -> protocol.sendPacket(PR9200Command.GetPower, new byte[0]));
        new Thread(request).start();
        ByteBuffer sent = ByteBuffer.allocate(8);
        while (sent.hasRemaining()) {
            module.read(sent);
        }
        // Stopping while the request waits makes sendPacket return a result with null data instead
        // of running into the 2 s get timeout.
        protocol.stop();
        assertNull(request.get(2, TimeUnit.SECONDS).getData());
    }
}
