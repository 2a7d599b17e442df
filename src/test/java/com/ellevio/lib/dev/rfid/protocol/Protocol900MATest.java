/*
 * Runs Protocol900MA over an in-memory link. Text pushed into incoming is what the protocol reads,
 * and each packet it writes makes the link push the current reply. The first test feeds frames in
 * pieces and checks the listener events. The second checks that a query still gets its answer when
 * the reply is already waiting before the write returns.
 */
package com.ellevio.lib.dev.rfid.protocol;

import static org.junit.Assert.assertEquals;

import com.ellevio.lib.dev.ModuleTestBase;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MACommand;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPacketType;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.system.comm.DevInterface;
import com.ellevio.lib.util.SysUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class Protocol900MATest extends ModuleTestBase {

    /**
     * Shared by the test thread and whatever thread reads through the link; available, read and
     * push all lock it.
     */
    private final StringBuilder incoming = new StringBuilder();
    /**
     * Empty until a test sets it, so writes push nothing before then.
     */
    private String reply = "";

    /** The module's side of the link: what is pushed into incoming is read by the protocol. */
    private final DevInterface link = new DevInterface() {
        @Override
        public boolean connect() {
            return true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int available() {
                    synchronized (incoming) {
                        // Counts chars; the tests push only ASCII, where chars and bytes agree.
                        return incoming.length();
                    }
                }

                @Override
                public int read() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public int read(byte[] buffer, int offset, int length) {
                    synchronized (incoming) {
                        // Hands over at most length chars and removes them, so one frame can
                        // arrive over several reads.
                        int count = Math.min(length, incoming.length());
                        System.arraycopy(incoming.substring(0, count).getBytes(), 0, buffer, offset, count);
                        incoming.delete(0, count);
                        return count;
                    }
                }
            };
        }

        /** Answers each packet with reply, and lets the protocol read it before the write returns. */
        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void write(byte[] buffer) {
                    push(reply);
                    // The 300 ms pause keeps sendPacket inside its write while the reply is
                    // parsed.
                    SysUtil.sleep(300);
                }
            };
        }
    };

    /**
     * Built on link with a recorder over the base class's events list, so expect works here; no
     * module or reader is started in this class.
     */
    private final Protocol900MA protocol = new Protocol900MA(link, recorder(events));

    private void push(String data) {
        synchronized (incoming) {
            incoming.append(data);
        }
    }

    @After
    public void stopProtocol() {
        protocol.stop();
    }

    @Test
    public void parsesFramesSplitAcrossReads() {
        protocol.start();
        // Each frame starts with > and ends with CR LF. The text before the first > must be
        // skipped, and the pieces split frames mid-field. The four frames map in order to the four
        // expected events.
        for (String part : new String[] {"noise>T3000", "AABB\r\n>R  FF", "C4\r\n>C0", "1\r\n>A", "3\r\n"}) {
            push(part);
            SysUtil.sleep(150);
        }
        expect("tag 3000AABB", "rssi -60", "result " + ResultCode.Success, STOP);
    }

    @Test
    public void aReplyReadBeforeTheWaitStillAnswersTheQuery() throws InterruptedException {
        protocol.start();
        // Set before the query starts, so the reply sits in incoming before sendPacket's write
        // returns; the query must still return 1.2.3 without the > and CR LF.
        reply = ">v1.2.3\r\n";
        String[] version = new String[1];
        // Runs on its own thread with a 2 s join, so a hang fails the assertion instead of
        // blocking the test.
        Thread query = new Thread(() -> version[0] = protocol.sendPacket(AT900MAPacketType.Normal,
                AT900MACommand.GetProperty, AT900MAPropertyCode.Version));
        query.start();
        query.join(2000);
        assertEquals("1.2.3", version[0]);
    }
}
