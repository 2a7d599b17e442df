/*
 * Drives a PR9200 RFID reader over the streams of a DevInterface with framed, CRC-checked request
 * and reply messages. start() takes the streams and launches two threads. DataRecvThread polls the
 * input, cuts it into frames, hands replies to the shared Packet and sends notifications to the
 * listener. Watcher cancels a pending request once it has waited longer than timeout. sendPacket
 * builds and writes a frame, arms Packet, blocks until the receive thread, the Watcher or stop()
 * releases it, and turns the outcome into a PR9200Result. start() must run before sendPacket,
 * because the streams, the Packet and both threads are created there.
 */
package com.ellevio.lib.dev.rfid.protocol;

import android.os.SystemClock;
import android.util.Log;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200MessageType;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Result;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.system.comm.DevInterface;
import com.ellevio.lib.util.HexDump;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ProtocolPR9200 {

    private static final String TAG = "ProtocolPR9200";

    private static final int DEFAULT_TIMEOUT = 3000;

    private static final byte END_MARK = 0x7E;
    private static final byte PREAMBLE = (byte) 0xBB;
    /**
     * The smallest frame is preamble, message type, command, two length bytes, end mark and two
     * CRC bytes, so a body of n bytes makes a frame of n + 8.
     */
    private static final int MIN_PACKET_LENGTH = 8;

    private RfidReaderEventListener listener;
    private DevInterface device;
    private Watcher watcher;
    private DataRecvThread recvThread;
    private InputStream reader;
    private OutputStream writer;
    /**
     * The single request slot shared by the sending caller and the receive thread; sendPacket
     * being synchronized keeps it to one pending request at a time.
     */
    private Packet response;
    private ReaderState state;
    private boolean isInventory;
    /**
     * In milliseconds; the Watcher cancels a wait only while this is above zero, so zero or less
     * lets sendPacket wait without limit.
     */
    private int timeout = DEFAULT_TIMEOUT;
    /**
     * elapsedRealtime at which the current wait began; 0 means no request is being watched.
     */
    private long watchingTime = 0;

    public ProtocolPR9200(
            DevInterface device,
            RfidReaderEventListener listener) {
        this.listener = listener;
        this.recvThread = null;
        this.watcher = null;
        this.response = null;
        this.device = device;
        this.reader = null;
        this.writer = null;
        this.state = ReaderState.Stop;
        this.isInventory = false;
    }

    public void start() {

        Log.i(TAG, "INFO. Start PR9200 Protocol");

        isInventory = false;

        // The streams are read from the device once here; writes, reads and closes all go through
        // these fields afterwards.
        reader = device.getInputStream();
        writer = device.getOutputStream();
        // A fresh Packet on every start, so no armed request or result carries over from before a
        // stop.
        response = new Packet();

        watcher = new Watcher();
        watcher.start();

        recvThread = new DataRecvThread();
        recvThread.start();
    }

    public void stop() {

        Log.i(TAG, "INFO. Stop PR9200 Protocol");

        if (watcher != null) {
            watcher.cancel();
            watcher = null;
        }

        // The receive thread's cancel closes both streams and joins it, so after this no frame
        // reaches Packet or the listener.
        if (recvThread != null) {
            recvThread.cancel();
            recvThread = null;
        }

        // With the Watcher gone nothing else would end a request still waiting for its reply.
        if (response != null) {
            response.cancel();
        }
    }

    public boolean getIsInventory() {
        // Uses the same monitor as sendPacket, getTimeout and setTimeout, so it blocks while a
        // sendPacket call holds the lock waiting for its reply.
        synchronized (this) {
            return isInventory;
        }
    }

    public void setInventory(boolean value) {
        synchronized (this) {
            isInventory = value;
        }
    }

    public ReaderState getState() {
        // Not synchronized; besides setState, the receive thread writes it when a StopAutoRead2
        // notification arrives.
        return state;
    }

    public void setState(ReaderState state) {
        this.state = state;
    }

    public synchronized PR9200Result sendPacket(PR9200Command cmd) {
        return sendPacket(cmd, null);
    }

    /**
     * Frames the command and optional body, writes it, and blocks the calling thread until the
     * reply, a failure reply or a cancel; the object lock is held for the whole wait.
     */
    public synchronized PR9200Result sendPacket(PR9200Command cmd, byte[] body) {

        int bodyLength = body != null ? body.length : 0;

        // A body of 2 bytes gives a 10-byte buffer whose length field is 2; a null body gives the
        // 8-byte minimum.
        ByteBuffer buf = ByteBuffer.allocate(bodyLength + MIN_PACKET_LENGTH);

        buf.put(PREAMBLE);
        buf.put(PR9200MessageType.Command.getCode());
        buf.put(cmd.getCode());
        // ByteBuffer writes big-endian, high byte first, which is how Analyze reads bytes 3 and 4
        // back.
        buf.putShort((short) bodyLength);

        if (body != null) {
            buf.put(body);
        }

        buf.put(END_MARK);

        // Covers the message type through the end mark, not the preamble or the two CRC slots.
        short crc = calcCRC16(buf.array(), 1, buf.position());
        // With an empty body, position is 6 after the end mark, so the CRC covers indices 1 to 5
        // and fills indices 6 and 7.
        buf.putShort(crc);
        byte[] packet = buf.array();
        // Armed before the write, so a reply that the receive thread handles before waitResponse
        // starts is stored rather than ignored by setResponse.
        response.setReqCommand(cmd);
        try {
            recvThread.write(packet);
        } catch (IOException ignore) {
            Log.e(TAG, "ERROR. Failed to post packet (" + HexDump.dump(packet) + ")");
            // 0xFF reports a failed write to the caller in place of any code from the reader.
            return new PR9200Result(0xFF);
        }

        // The timeout counts from after the frame was written, not from when the call began.
        watchStart();
        // Returns on a matching reply, a failure reply or a cancel by the Watcher or stop(); after
        // a cancel the error code is 0 and the data null.
        response.waitResponse();
        // Clearing the start time stops the Watcher from checking this finished request.
        watchReset();

        // A non-zero code can come only from a CommandFailure reply, where it is the first body
        // byte of that reply.
        int errorCode = response.getErrorCode();
        if (errorCode != 0) {
            return new PR9200Result(errorCode);
        } else {
            return new PR9200Result(response.getData());
        }
    }

    // CRC-16 (CCITT) lookup table
    private static final int[] CRC16_TABLE = {
            0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50A5, 0x60C6, 0x70E7,
            0x8108, 0x9129, 0xA14A, 0xB16B, 0xC18C, 0xD1AD, 0xE1CE, 0xF1EF,
            0x1231, 0x0210, 0x3273, 0x2252, 0x52B5, 0x4294, 0x72F7, 0x62D6,
            0x9339, 0x8318, 0xB37B, 0xA35A, 0xD3BD, 0xC39C, 0xF3FF, 0xE3DE,
            0x2462, 0x3443, 0x0420, 0x1401, 0x64E6, 0x74C7, 0x44A4, 0x5485,
            0xA56A, 0xB54B, 0x8528, 0x9509, 0xE5EE, 0xF5CF, 0xC5AC, 0xD58D,
            0x3653, 0x2672, 0x1611, 0x0630, 0x76D7, 0x66F6, 0x5695, 0x46B4,
            0xB75B, 0xA77A, 0x9719, 0x8738, 0xF7DF, 0xE7FE, 0xD79D, 0xC7BC,
            0x48C4, 0x58E5, 0x6886, 0x78A7, 0x0840, 0x1861, 0x2802, 0x3823,
            0xC9CC, 0xD9ED, 0xE98E, 0xF9AF, 0x8948, 0x9969, 0xA90A, 0xB92B,
            0x5AF5, 0x4AD4, 0x7AB7, 0x6A96, 0x1A71, 0x0A50, 0x3A33, 0x2A12,
            0xDBFD, 0xCBDC, 0xFBBF, 0xEB9E, 0x9B79, 0x8B58, 0xBB3B, 0xAB1A,
            0x6CA6, 0x7C87, 0x4CE4, 0x5CC5, 0x2C22, 0x3C03, 0x0C60, 0x1C41,
            0xEDAE, 0xFD8F, 0xCDEC, 0xDDCD, 0xAD2A, 0xBD0B, 0x8D68, 0x9D49,
            0x7E97, 0x6EB6, 0x5ED5, 0x4EF4, 0x3E13, 0x2E32, 0x1E51, 0x0E70,
            0xFF9F, 0xEFBE, 0xDFDD, 0xCFFC, 0xBF1B, 0xAF3A, 0x9F59, 0x8F78,
            0x9188, 0x81A9, 0xB1CA, 0xA1EB, 0xD10C, 0xC12D, 0xF14E, 0xE16F,
            0x1080, 0x00A1, 0x30C2, 0x20E3, 0x5004, 0x4025, 0x7046, 0x6067,
            0x83B9, 0x9398, 0xA3FB, 0xB3DA, 0xC33D, 0xD31C, 0xE37F, 0xF35E,
            0x02B1, 0x1290, 0x22F3, 0x32D2, 0x4235, 0x5214, 0x6277, 0x7256,
            0xB5EA, 0xA5CB, 0x95A8, 0x8589, 0xF56E, 0xE54F, 0xD52C, 0xC50D,
            0x34E2, 0x24C3, 0x14A0, 0x0481, 0x7466, 0x6447, 0x5424, 0x4405,
            0xA7DB, 0xB7FA, 0x8799, 0x97B8, 0xE75F, 0xF77E, 0xC71D, 0xD73C,
            0x26D3, 0x36F2, 0x0691, 0x16B0, 0x6657, 0x7676, 0x4615, 0x5634,
            0xD94C, 0xC96D, 0xF90E, 0xE92F, 0x99C8, 0x89E9, 0xB98A, 0xA9AB,
            0x5844, 0x4865, 0x7806, 0x6827, 0x18C0, 0x08E1, 0x3882, 0x28A3,
            0xCB7D, 0xDB5C, 0xEB3F, 0xFB1E, 0x8BF9, 0x9BD8, 0xABBB, 0xBB9A,
            0x4A75, 0x5A54, 0x6A37, 0x7A16, 0x0AF1, 0x1AD0, 0x2AB3, 0x3A92,
            0xFD2E, 0xED0F, 0xDD6C, 0xCD4D, 0xBDAA, 0xAD8B, 0x9DE8, 0x8DC9,
            0x7C26, 0x6C07, 0x5C64, 0x4C45, 0x3CA2, 0x2C83, 0x1CE0, 0x0CC1,
            0xEF1F, 0xFF3E, 0xCF5D, 0xDF7C, 0xAF9B, 0xBFBA, 0x8FD9, 0x9FF8,
            0x6E17, 0x7E36, 0x4E55, 0x5E74, 0x2E93, 0x3EB2, 0x0ED1, 0x1EF0,
    };

    /**
     * Table-driven CRC-16 with a 0xFFFF start value, taking each byte into the high end of the
     * register and applying no final XOR; the third argument is an exclusive end index, not a
     * count.
     */
    private short calcCRC16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < length; i++) {
            // The top byte of the register combined with the next data byte picks the table entry;
            // bits the shift pushes above 16 are masked out of the index and cut off by the short
            // cast.
            crc = (crc << 8) ^ CRC16_TABLE[((crc >> 8) ^ (0xFF & data[i])) & 0xFF];
        }
        return (short) crc;
    }

    /**
     * The Watcher reads timeout directly without taking this lock.
     */
    synchronized public int getTimeout() {
        return timeout;
    }

    synchronized public void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    private class DataRecvThread extends Thread {

        /**
         * Cleared by stopThread, whether it is called from cancel or from the loop's own error
         * handling, which ends the loop.
         */
        private boolean isAliveThread = false;
        /**
         * Both the receive buffer size and the largest declared frame Analyze will accept.
         */
        private static final int MAX_BUFFER_SIZE = 4096;

        public DataRecvThread() {
        }

        /**
         * Locks on the thread object, not the protocol; when writer is null nothing is sent and no
         * exception is raised.
         */
        public synchronized void write(byte[] buffer) throws IOException {
            try {
                if (writer != null) {
                    Log.d(TAG, "SEND. [" +
                            new String(buffer).replaceAll("\\r\\n", "<CR><LN>") + "]");
                    writer.write(buffer);
                }
            } catch (IOException ex) {
                Log.e(TAG, "ERROR. Failed to write send data", ex);
                throw ex;
            }
        }

        /**
         * Closes the streams first so the loop stops, then joins, so stop() returns only after run
         * has ended; the join is skipped if the thread is not running or both streams are null.
         */
        public synchronized void cancel() {
            stopThread();
            if (isAlive() && (reader != null || writer != null)) {
                try {
                    join();
                } catch (Exception ex) {
                    Log.e(TAG, "ERROR. Failed to join data receive thread.", ex);
                }
            }
            Log.i(TAG, "INFO. Cancel data receive thread");
        }

        /**
         * Closing the input makes the next available() or read() in run throw, and the catch there
         * ends the loop.
         */
        private void stopThread() {
            isAliveThread = false;
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR. Failed to close input stream.", ex);
            }
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "ERROR. Failed to close output stream.", ex);
            }
        }

        @Override
        public void run() {
            Log.i(TAG, "INFO. Start data receive thread");

            int receiveBytes = 0;
            int totalBytes = 0;
            byte[] recvBuffer = new byte[MAX_BUFFER_SIZE];

            // Set when run begins, so the flag is true for the whole life of the loop.
            isAliveThread = true;
            while (isAliveThread) {
                try {
                    // Polls available() rather than blocking in read(), so the loop keeps checking
                    // isAliveThread; it sleeps 10 ms while nothing has arrived.
                    if (reader.available() == 0) {
                        SysUtil.sleep(10);
                    } else {
                        // Bytes are appended after those held back (an incomplete frame); the
                        // bytes Analyze has used are dropped below.
                        receiveBytes = reader.read(
                                recvBuffer, totalBytes,
                                MAX_BUFFER_SIZE - totalBytes);
                        Log.d(TAG, "RECV. [" +
                                HexDump.dump(recvBuffer, totalBytes, receiveBytes) +
                                "], [" + receiveBytes + "], [" + totalBytes + "]");
                        totalBytes += receiveBytes;
                        if (receiveBytes > 0) {
                            // If 20 bytes are buffered and Analyze uses 12, the 8 left over, an
                            // incomplete frame, move to the front and the next read appends after
                            // them.
                            int used = Analyze(recvBuffer, totalBytes);
                            totalBytes -= used;
                            System.arraycopy(recvBuffer, used, recvBuffer, 0, totalBytes);
                        }
                    }
                } catch (Exception ex) {
                    // Any read or parse failure closes both streams and clears the loop flag, so
                    // the thread ends and is not restarted here.
                    Log.e(TAG, "ERROR. Failed to receive data...", ex);
                    stopThread();
                }
            }

            Log.i(TAG, "INFO. Stop data receive thread");
        }

        /**
         * Scans to the end of the array rather than the filled size; Analyze rejects matches at or
         * beyond size.
         */
        private int findData(byte[] data, byte value, int start) {
            for (int i = start; i < data.length; i++) {
                if (data[i] == value) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Takes the whole frames off the front of the buffer and returns the number of bytes used:
         * bytes before a preamble and frames with a bad end mark or CRC are skipped, and an
         * incomplete frame is left for the next read.
         */
        private int Analyze(byte[] buffer, int size) {
            int start = 0;
            // When no preamble is left below size, the loop ends and size is returned, dropping
            // every byte scanned, leftover noise included.
            while ((start = findData(buffer, PREAMBLE, start)) >= 0 && start < size) {
                // Too few bytes after the preamble to hold even a header, so everything from the
                // preamble on is kept.
                if (size - start < MIN_PACKET_LENGTH) {
                    return start;
                }
                // A preamble at 0 with length bytes 0x00 and 0x03 gives end = 11: body at 5 to 7,
                // end mark at 8, CRC at 9 and 10.
                int end = start + MIN_PACKET_LENGTH + ((buffer[start + 3] & 0xFF) << 8) + (buffer[start + 4] & 0xFF);
                // An impossibly long declared length is taken as a false preamble, and the scan
                // moves on by one byte.
                if (end - start > MAX_BUFFER_SIZE) {
                    start++;
                    continue;
                }
                // The frame is still arriving, so it is kept from its preamble for the next read.
                if (end > size) {
                    return start;
                }
                // The CRC is computed as sendPacket computes it, over the message type through the
                // end mark.
                byte[] frame = Arrays.copyOfRange(buffer, start, end);
                // The two bytes after the end mark hold the CRC, big-endian as sendPacket writes
                // it.
                short crc = ByteBuffer.wrap(frame, frame.length - 2, 2).getShort();
                if (frame[frame.length - 3] != END_MARK || crc != calcCRC16(frame, 1, frame.length - 2)) {
                    Log.e(TAG, "ERROR. Dropped a bad frame (" + HexDump.dump(frame) + ")");
                    // Moving one byte, not past the whole frame, lets a real preamble inside the
                    // rejected bytes start the next frame.
                    start++;
                    continue;
                }
                PR9200MessageType type = PR9200MessageType.valueOf(frame[1]);
                PR9200Command cmd = PR9200Command.valueOf(frame[2]);
                // The body lies between the five header bytes and the end mark plus CRC; with the
                // minimum length it is empty.
                byte[] body = Arrays.copyOfRange(frame, 5, frame.length - 3);
                if (type == PR9200MessageType.Response) {
                    // Packet keeps a reply only if a request is pending and the command matches it
                    // or is CommandFailure; any other reply is dropped.
                    response.setResponse(cmd, body);
                } else if (type == PR9200MessageType.Notification) {
                    notifyListener(cmd, body);
                }
                // Parsing resumes right after a good frame, so back-to-back frames from one read
                // are all handled.
                start = end;
            }
            return size;
        }

        /**
         * A tag read carries the EPC or the memory data as text, GetRSSI a signed 16-bit RSSI, a stop
         * of the automatic read puts the reader back to Stop, and any other command (CommandFailure
         * for a failed operation) carries its ResultCode in one byte.
         */
        private void notifyListener(PR9200Command cmd, byte[] body) {
            switch (cmd) {
                case ReadTypeCUII:
                case StartAutoRead2:
                case ReadTypeCTagData:
                    // The body bytes become the text with the platform's default charset.
                    listener.onReaderDetectTag(new String(body));
                    break;
                case GetRSSI:
                    listener.onReaderRssiChanged(ByteBuffer.wrap(body).getShort());
                    break;
                case StopAutoRead2:
                    state = ReaderState.Stop;
                    listener.onReaderStateChanged(state);
                    break;
                default:
                    // Only the first body byte is used, read as unsigned 0 to 255.
                    listener.onReaderResult(ResultCode.valueOf(body[0] & 0xFF));
                    break;
            }
        }
    }


    /**
     * Holds one request at a time: isWaitResponse stays true from setReqCommand until a matching
     * reply, a failure reply or cancel, and every field is guarded by the Packet's own monitor.
     */
    private class Packet {

        private PR9200Command cmd;
        private int errorCode;
        private byte[] data;
        private boolean isWaitResponse;

        public Packet() {
            // CommandFailure as a placeholder; setReqCommand replaces it before any reply can
            // match.
            cmd = PR9200Command.CommandFailure;
            errorCode = 0;
            data = null;
            isWaitResponse = false;
        }

        /**
         * Clears the last result, so a reply can never be mixed with an earlier request's code or
         * data.
         */
        public synchronized void setReqCommand(PR9200Command cmd) {
            this.cmd = cmd;
            this.errorCode = 0;
            this.data = null;
            this.isWaitResponse = true;
        }

        /**
         * Waits while the request armed by setReqCommand is pending, so a reply or cancel() that
         * came before the wait is not lost; an interrupt returns silently.
         */
        public void waitResponse() {
            try {
                Log.i(TAG, "INFO. waitResponse()");
                synchronized (this) {
                    while (isWaitResponse) {
                        this.wait();
                    }
                }
            } catch (InterruptedException ignore) {
            }
        }

        public synchronized void setResponse(PR9200Command cmd, byte[] data) {
            if (isWaitResponse) {
                if (cmd == PR9200Command.CommandFailure) {
                    errorCode = data[0];
                    this.data = null;
                    synchronized (this) {
                        // Waking before clearing the flag is harmless: the waiter cannot re-check
                        // isWaitResponse until this synchronized method returns.
                        this.notifyAll();
                    }
                    isWaitResponse = false;
                } else if (this.cmd == cmd) {
                    errorCode = 0;
                    if (data != null) {
                        this.data = data;
                    } else {
                        this.data = null;
                    }
                    synchronized (this) {
                        this.notifyAll();
                    }
                    isWaitResponse = false;
                }
            }
        }

        public synchronized void cancel() {
            // Without a pending request nothing changes, so a cancel after the reply keeps that
            // result.
            if (isWaitResponse) {
                synchronized (this) {
                    this.notifyAll();
                }
                isWaitResponse = false;
            }
        }

        synchronized public boolean isWait() {
            return isWaitResponse;
        }

        synchronized public PR9200Command getCommand() {
            return cmd;
        }

        synchronized public int getErrorCode() {
            return errorCode;
        }

        synchronized public byte[] getData() {
            return data;
        }

        synchronized public boolean isData() {
            return data != null;
        }
    }

    private static final boolean DEBUG = true;

    private void watchStart() {
        if (DEBUG) {
            Log.d(TAG, "DEBUG. Watching Start!!!");
        }
        // elapsedRealtime counts from boot and is above zero, so any start time marks a request as
        // being watched.
        watchingTime = SystemClock.elapsedRealtime();
    }

    private void watchReset() {
        if (DEBUG) {
            Log.d(TAG, "DEBUG. Watching Reset!!!");
        }
        watchingTime = 0;
    }

    private boolean isWatching() {
        return watchingTime > 0;
    }

    private long watchElapsed() {
        return SystemClock.elapsedRealtime() - watchingTime;
    }

    /**
     * Wakes every half second, so with a 3000 ms timeout a request is cancelled on the first check
     * after 3000 ms, roughly 3000 to 3500 ms after the write.
     */
    private class Watcher extends Thread {

        private static final long WATCHER_SLEEP_TIME = 500;

        @Override
        public void run() {
            if (DEBUG) {
                Log.d(TAG, "DEBUG. Start Watching Thread");
            }
            while (true) {
                try {
                    Thread.sleep(WATCHER_SLEEP_TIME);
                } catch (InterruptedException ignore) {
                    // Interrupted by cancel()
                    return;
                }
                if (isWatching()) {
                    long time = watchElapsed();
                    if (DEBUG) {
                        Log.d(TAG, "DEBUG. Watching [" + time + ", " + timeout + "]");
                    }
                    // The watch is reset even when timeout is zero or less, so such a request is
                    // not checked again and keeps waiting.
                    if (time > timeout) {
                        if (timeout > 0) {
                            response.cancel();
                        }
                        watchReset();
                    }
                }
            }
        }

        public void cancel() {
            // Wakes a pending sleep, or makes the next sleep throw at once, and the thread then
            // returns from run.
            interrupt();
            if (DEBUG) {
                Log.d(TAG, "DEBUG. Stop Watching Thread");
            }
        }
    }
}
