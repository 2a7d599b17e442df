/*
 * Drives request and reply framing through a connector whose socket has no answering reader, so
 * each test writes the reader's frames itself with Reply before making the call that reads them.
 * Frames queue on the socket's input feeder in the order written, and each call consumes the next
 * ones, so a test's Reply calls must match the frames its calls expect. Requests are read back
 * byte for byte from the socket's output sink. assertRefused pins both the ConfiguratorException
 * type and its exact message, which is how the status, length, checksum, type and timeout checks
 * are told apart.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.ReaderStandIn;

/**
 * Packet framing and the checks on the reader's replies, with the replies written by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    /**
     * Two-byte EPC for tag operations whose replies the test supplies itself, so it only has to
     * get past the parameter checks.
     */
    private static final byte[] EPC = {0x30, 0x08};

    /**
     * Starts unconnected in every test instance; ConnectSilent links it to a socket, and the last
     * test relies on it never being connected.
     */
    private final ReaderHarness harness = new ReaderHarness();

    /**
     * Queues the reader's frames on the socket: type (1 response, 3 host), group, command, status.
     */
    private static void Reply(ShadowBluetoothSocket socket, int type, int group, int command, int status, int... payload) throws Exception {
        // Narrows each int to a byte so tests can write 0xAB or 0xFD without casts; values above
        // 0x7F wrap, e.g. 0xAB becomes -85, which is the same bit pattern on the wire.
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        // Writes one whole frame to the feeder, which the connector then reads as incoming data;
        // frames queue in the order they are written.
        socket.getInputStreamFeeder().write(ReaderStandIn.Frame(type, group, command, status, bytes));
    }

    private static void assertRefused(String message, ThrowingRunnable call) {
        // Compares the message text exactly, so any change to a message breaks these assertions.
        assertEquals(message, assertThrows(ConfiguratorException.class, call).getMessage());
    }

    @Test
    public void requestsAreFramedWithTheirChecksum() throws Exception {
        ShadowBluetoothSocket socket = harness.ConnectSilent();
        BaseCammand command = new BaseCammand();
        command.OpcodeGroup = BaseCammand.SystemCommand;
        command.OpcodeCommand = BaseCammand.SYSTEM_INFO;
        // After the start byte come four bytes, 4, 1, 1, 1, and the length byte counts all four
        // including itself. The checksum bytes are 0x10000 minus their sum: 4+1+1+1 = 7, and
        // 0x10000 - 7 = 0xFFF9.
        assertArrayEquals(new byte[] {0x5A, 4, 1, 1, 1, (byte) 0xFF, (byte) 0xF9, 0x7E}, command.establishPacketCommand());

        // The reply is queued before the call because the call reads its answer right after
        // sending; with nothing queued it fails, as aMissingReplyTimesOut shows.
        Reply(socket, 1, 3, 0x21, 0);
        new Configurator(harness.connector).SetRFIDPowerLevel(7);
        // Nine bytes is the whole request: start byte, length, type, group, command, one level
        // byte, two checksum bytes and end byte.
        byte[] sent = new byte[9];
        socket.getOutputStreamSink().read(sent);
        // The length is 5 here because the level byte 7 is added; 5+1+0x0B+0x21+7 = 0x39, and
        // 0x10000 - 0x39 gives the checksum 0xFFC7.
        assertArrayEquals(new byte[] {0x5A, 5, 1, 0x0B, 0x21, 7, (byte) 0xFF, (byte) 0xC7, 0x7E}, sent);
    }

    @Test
    public void aReplyIsCheckedForStatusLengthChecksumAndType() throws Exception {
        ShadowBluetoothSocket socket = harness.ConnectSilent();
        Configurator configurator = new Configurator(harness.connector);
        // Each step queues one bad reply and checks the single error it produces; status 0xFD is
        // refused as an incorrect parameter even though the frame itself is valid.
        Reply(socket, 1, 3, 0x21, 0xFD);
        assertRefused("Parameter is incorrect", () -> configurator.SetRFIDPowerLevel(7));
        // Two payload bytes where GetRFIDPowerLevel expects one give a length error.
        Reply(socket, 1, 3, 0x21, 0, 7, 7);
        assertRefused("Data length incorrect", configurator::GetRFIDPowerLevel);
        // A valid frame with one byte near its end changed must fail the checksum check, not the
        // status or length check.
        byte[] frame = ReaderStandIn.Frame(1, 3, 0x21, 0, new byte[] {7});
        frame[7]++;
        socket.getInputStreamFeeder().write(frame);
        assertRefused("Checksum is incorrect", configurator::GetRFIDPowerLevel);
        // Type 0 in place of the response type 1 is refused as out of order.
        Reply(socket, 0, 3, 0x21, 0, 7);
        assertRefused("Device response is out of order", configurator::GetRFIDPowerLevel);
    }

    @Test
    public void aMissingReplyTimesOut() throws Exception {
        ShadowBluetoothSocket socket = harness.ConnectSilent();
        Configurator configurator = new Configurator(harness.connector);
        // With nothing queued, the first call reports out of order. The reply queued next is
        // consumed by the following call, which returns 4, and once it is used up the next call
        // reports that no data came back, so each reply serves exactly one call.
        assertRefused("Device response is out of order", configurator::GetQValue);
        Reply(socket, 1, 3, 0x20, 0, 4);
        assertEquals(4, configurator.GetQValue());
        assertRefused("No data returned", configurator::GetQValue);
    }

    @Test
    public void aCutShortTagListKeepsTheTagsInHex() throws Exception {
        ShadowBluetoothSocket socket = harness.ConnectSilent();
        PacketCommandSet packets = new PacketCommandSet(harness.connector);
        // The first reply has no payload; the other two each carry a leading byte and then tag
        // bytes. The result drops the leading byte and turns the rest into upper-case hex, e.g.
        // 0x12, 0xAB, 0x80 becomes 12AB80.
        Reply(socket, 1, 3, 0x10, 0);
        Reply(socket, 1, 3, 0x10, 0, 0, 0x12, 0xAB, 0x80);
        Reply(socket, 1, 3, 0x10, 0, 1, 0x01, 0x23);
        assertArrayEquals(new String[] {"12AB80", "0123"}, packets.GetMultiTagList());
        // The list ends when no further reply arrives. This is kept as the last error, not thrown,
        // and the tags read so far are still returned.
        assertEquals("No data returned", packets.GetErrorMessage(packets.GetLastError()));
    }

    @Test
    public void aTagOperationEndsWithItsHostFrame() throws Exception {
        ShadowBluetoothSocket socket = harness.ConnectSilent();
        TagOperator operator = new TagOperator(harness.connector);
        // A tag operation takes two frames: an acknowledgement with status 0, then a result frame.
        // A host frame (type 3) with status 1 maps to OperationFinish, and a response frame with
        // status 2 maps to OperationSuccess.
        Reply(socket, 1, 3, 0x34, 0);
        Reply(socket, 3, 3, 0x34, 1);
        assertEquals(DeviceResponse.OperationFinish, operator.RFIDDirectKillTag(null, EPC));
        Reply(socket, 1, 3, 0x34, 0);
        Reply(socket, 1, 3, 0x34, 2);
        assertEquals(DeviceResponse.OperationSuccess, operator.RFIDDirectKillTag(null, EPC));
        // Status 0xFB on the acknowledgement is thrown as an exception rather than returned as a
        // DeviceResponse.
        Reply(socket, 1, 3, 0x35, 0xFB);
        assertRefused("Last operation is still running", () -> operator.RFIDDirectLockTag(null, EPC, LockTarget.User));
        // An acknowledgement with no result frame after it returns DeviceTimeOut instead of
        // throwing.
        Reply(socket, 1, 3, 0x35, 0);
        assertEquals(DeviceResponse.DeviceTimeOut, operator.RFIDDirectLockTag(null, EPC, LockTarget.User));
    }

    @Test
    public void aMissingOrUnconnectedConnectorIsRefused() throws Exception {
        // A null connector gets its own message in both constructors; the harness here was never
        // connected, so passing it gives the second message.
        assertRefused("The connector parameter is null", () -> new Configurator(null));
        assertRefused("The connector parameter is null", () -> new TagOperator(null));
        assertRefused("The Connector object must be connected to the physical device before continuing",
                () -> new Configurator(harness.connector));
        assertRefused("The Connector object must be connected to the physical device before continuing",
                () -> new TagOperator(harness.connector));
    }
}
