/*
 * Runs a text-line request/response exchange with an RFID reader over a device's input and output
 * streams. start() must run before any send: it takes the streams and starts two threads, a
 * receive thread that cuts incoming text into packets ending in \r\n and a watcher that enforces
 * the reply timeout. sendPacket registers the expected reply in the shared Packet, writes the
 * command, stamps watchingTime, and blocks until the receive thread hands over a matching reply or
 * the watcher cancels the wait. Packets for state, tags, RSSI and results go straight to the
 * listener from the receive thread.
 */
package com.ellevio.lib.dev.rfid.protocol;

import android.os.SystemClock;
import android.util.Log;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MACommand;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPacketType;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.system.comm.DevInterface;
import com.ellevio.lib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Protocol900MA {

    //region Constants
    private static final String TAG = "ProtocolIAMS";
    private static final boolean DEBUG = true;

    /**
     * Reply timeout in milliseconds. The watcher checks it only every 500 ms, so a wait can last
     * up to about 500 ms longer than this.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    //endregion

    private static final int SUFFIX_LENGTH = 2;             // "\r\n" 구분자 길이

    //region Variables
    private int timeout = DEFAULT_TIMEOUT;                  // Timeout 시간 (ms)
    /**
     * Uptime in ms from SystemClock.elapsedRealtime() when the current reply wait began; 0 means
     * no wait is being timed. It is written by the sending and receive threads and read by the
     * watcher.
     */
    private long watchingTime = 0;                          // 응답 대기 시작 시간
    /**
     * Read and written under this object's monitor; start() resets it to false.
     */
    private boolean isInventory;                            // Inventory 시작 여부
    /**
     * Set through setState and also by the receive thread whenever an Action packet arrives.
     */
    private ReaderState state;                              // 장치 상태값
    private RfidReaderEventListener listener;               // 장치 이벤트 리스너
    private DataRecvThread recvThread;                      // Read Thread
    private Watcher watcher;                                // Watcher Thread
    /**
     * The single pending-reply slot shared by sendPacket and the receive thread. It is created in
     * start(), so start() must come first.
     */
    private Packet response;                                // 장치 응답 데이터
    private DevInterface device;                            // Device Reference
    private InputStream reader;                             // Read Stream
    private OutputStream writer;                            // Write Stream
    //endregion

    //region Constructors
    public Protocol900MA(DevInterface device, RfidReaderEventListener listener) {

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
    //endregion

    //region Lifecycle Method
    public void start() {

        Log.i(TAG, "INFO. Start IAMS Protocol");

        isInventory = false;

        // The streams are taken before the threads start, because the receive loop uses reader
        // without a null check.
        reader = device.getInputStream();
        writer = device.getOutputStream();

        // The reply slot and watcher are created before the receive thread, so the first parsed
        // reply and the first timed wait both have their objects in place.
        response = new Packet();
        watcher = new Watcher();
        watcher.start();

        recvThread = new DataRecvThread();
        recvThread.start();
    }

    public void stop() {

        Log.i(TAG, "INFO. Stop IAMS Protocol");

        // The watcher is only interrupted. The receive thread's cancel closes both streams and
        // waits for that thread to end.
        if (watcher != null) {
            watcher.cancel();
            watcher = null;
        }

        if (recvThread != null) {
            recvThread.cancel();
            recvThread = null;
        }
    }
    //endregion

    //region Property Method
    public boolean getIsInventory() {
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
        return state;
    }

    public void setState(ReaderState value) {
        state = value;
    }
    //endregion

    //region Packet Method
    /**
     * 명령 패킷 전송
     */
    public synchronized String sendPacket(AT900MAPacketType type, AT900MACommand cmd, AT900MAPropertyCode property) {
        String ret = null;

        // 응답 대기 명령 설정
        response.setReqCommand(type, cmd, property);

        // 패킷 전송
        String data = String.format("%c %c", cmd.getCode(), property.getCode());

        // A failed write returns null at once, without starting the timeout watch.
        if (!postPacket(type, data)) {
            Log.e(TAG, "ERROR. Failed to send pakcet (" + type + ", " + cmd + ", " + property + ")");
            ret = null;
        } else {

            // 응답 대기 시작
            watchStart();

            // 응답 대기
            response.waitResponse();

            // Null after a timeout: setReqCommand cleared data, and cancel leaves it untouched.
            ret = response.getData();
        }

        return ret;
    }

    /**
     * 패킷 전송
     */
    public synchronized boolean postPacket(AT900MAPacketType type, String data) {
        boolean ret = false;

        // 송신 패킷 설정
        String packet = String.format("%c%s\r\n", type.getCode(), data);

        try {

            // 패킷 전송
            recvThread.write(packet.getBytes());

            ret = true;

        } catch (IOException e) {
            Log.e(TAG, "ERROR. Failed to post packet (" + packet.replaceAll("\\r\\n", "<CR><LN>") + ")");
        }

        return ret;
    }

    /**
     * Sends the string exactly as given, with no type prefix or \r\n, so the caller supplies the
     * full framing.
     */
    public synchronized boolean postPacket(String value) {
        boolean ret = false;

        try {

            // 패킷 전송
            recvThread.write(value.getBytes());

            ret = true;

        } catch (IOException e) {
            Log.e(TAG, "ERROR. Failed to post packet (" + value.replaceAll("\\r\\n", "<CR><LN>") + ")");
        }

        return ret;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setTimeout(int value) {
        timeout = value;
    }
    //endregion

    //region Inner Class
    /**
     * 응답 패킷 클래스
     */
    private class Packet {

        //region Variables
        private AT900MAPacketType type;        // 명령 패킷 타입
        private AT900MACommand cmd;         // 명령 코드
        private AT900MAPropertyCode code;   // 속성 코드
        private String data;                // 응답 데이터
        /**
         * This flag is the condition waitResponse loops on; it is read and changed only under the
         * Packet's monitor.
         */
        private boolean isWaitResponse;     // 응답 대기 여부
        //endregion

        //region Constructors
        public Packet() {
            type = AT900MAPacketType.Normal;
            cmd = AT900MACommand.Stop;
            code = AT900MAPropertyCode.Unknown;
            data = null;
            isWaitResponse = false;
        }
        //endregion

        //region Packet Controller Method
        public synchronized void setReqCommand(AT900MACommand value) {

            // Every overload clears data and raises the wait flag. Fields not passed fall back to
            // Normal and Unknown. Replies are matched on packet type and property code only, never
            // on the command.
            type = AT900MAPacketType.Normal;
            cmd = value;
            code = AT900MAPropertyCode.Unknown;
            data = null;
            isWaitResponse = true;
        }

        public synchronized void setReqCommand(AT900MAPacketType type, AT900MACommand value) {

            this.type = type;
            cmd = value;
            code = AT900MAPropertyCode.Unknown;
            data = null;
            isWaitResponse = true;
        }

        public synchronized void setReqCommand(AT900MAPacketType type, AT900MACommand cmd, AT900MAPropertyCode code) {

            this.type = type;
            this.cmd = cmd;
            this.code = code;
            data = null;
            isWaitResponse = true;
        }

        public void waitResponse() {

            try {

                Log.i(TAG, "INFO. waitResponse()");

                synchronized (this) {
                    // The loop guards against spurious wakeups. An interrupt ends the wait early,
                    // leaving the flag set and data as it was.
                    while (isWaitResponse) {
                        wait();
                    }
                }

            } catch (InterruptedException e) {
                Log.e(TAG, "ERROR. Fialed to wait " + cmd + " command response", e);
            }
        }

        public synchronized void setResponse(AT900MAPacketType type, AT900MAPropertyCode code, String value) {

            // A reply is accepted only while a request is pending, and only when both its packet
            // type and property code equal the request's; anything else is dropped.
            if (isWaitResponse) {

                if (this.type == type)
                {
                    if (this.code == code) {

                        if (value != null) {
                            data = value;
                        } else {
                            data = null;
                        }

                        synchronized (this) {
                            isWaitResponse = false;
                            notifyAll();
                        }
                    }
                }
            }
        }

        /**
         * Called by the watcher on timeout. It does nothing when no request is pending.
         */
        public synchronized void cancel() {

            if (isWaitResponse) {

                synchronized (this) {
                    isWaitResponse = false;
                    notifyAll();
                }
            }
        }
        //endregion

        //region Properties
        public synchronized boolean isWait() {
            return isWaitResponse;
        }

        public synchronized AT900MACommand getCommand() {
            return cmd;
        }

        public synchronized String getData() {
            return data;
        }

        public synchronized boolean isData() {
            return data != null;
        }
        //endregion
    }
    //endregion

    //region Watching Method
    private void watchStart() {

        if (DEBUG) {
            Log.d(TAG, "DEBUG. Watching Start!!!");
        }
        watchingTime = SystemClock.elapsedRealtime();
    }

    private void watchReset() {

        if (DEBUG) {
            Log.d(TAG, "DEBUG. Watching Reset!!!");
        }
        watchingTime = 0;
    }

    /**
     * A nonzero start time means a reply is currently being timed.
     */
    private boolean isWatching() {
        return watchingTime > 0;
    }

    /**
     * Milliseconds since watchStart. Example: started at 10000, now 13200 gives 3200, which is
     * past the default 3000.
     */
    private long watchElapsed() {
        return SystemClock.elapsedRealtime() - watchingTime;
    }

    //endregion

    //region Inner Classes
    private class ParseInfo {

        /**
         * Both fields are -1 when no complete packet was found. Otherwise start is the index of
         * the type character and end is the index of the \r that follows it.
         */
        public int start = -1;      // 시작 위치
        public int end = -1;        // 종료 위치
    }
    //endregion

    //region Inner Class
    private class DataRecvThread extends Thread {

        //region Variables
        private static final int MAX_BUFFER_SIZE = 1024 * 4;    // 최대 버퍼 크기
        /**
         * Checked on each pass of the run loop; stopThread clears it and run() sets it true when
         * it begins.
         */
        private boolean isAliveThread = false;                  // Thread 구동 여부
        //endregion

        //region Thread Method
        /**
         * 데이터 전송
         */
        public synchronized void write(byte[] buffer) throws IOException {

            try {

                if (writer != null) {

                    if (DEBUG) {
                        Log.d(TAG, "SEND. [" + new String(buffer).replaceAll("\\r\\n", "<CR><LN>") + "]");
                    }

                    writer.write(buffer);
                }

            } catch (IOException e) {
                Log.e(TAG, "ERROR. Failed to write send data", e);
                // Logged and rethrown so that postPacket can return false.
                throw e;
            }
        }

        /**
         * Thread 종료
         */
        public synchronized void cancel() {

            // Closes both streams first, which makes the loop's next available() or read() fail.
            // join then waits for run() to return. Because write is synchronized on this same
            // thread object, no write can run during the join.
            stopThread();

            if (isAlive()) {
                if (reader != null || writer != null) {
                    try {
                        join();
                    } catch (Exception e) {
                        Log.e(TAG, "ERROR. Failed to join data receive thread.", e);
                    }
                }
            }

            Log.i(TAG, "INFO. Cancel data receive thread");
        }

        /**
         * Thread 중지
         */
        private void stopThread() {

            isAliveThread = false;

            try {

                if (reader != null) {
                    reader.close();
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR. Failed to close input stream.", e);
            }

            try {

                if (writer != null) {
                    writer.close();
                }

            } catch (Exception e) {
                Log.e(TAG, "ERROR. Failed to close output stream.", e);
            }
        }

        @Override
        public void run() {

            Log.i(TAG, "INFO. Start data receive thread");

            // recvData keeps any incomplete trailing packet between reads, and each new read is
            // appended to it.
            byte[] recvBuffer = new byte[MAX_BUFFER_SIZE];
            ParseInfo info = new ParseInfo();
            String recvData = "";
            isAliveThread = true;

            while (isAliveThread) {

                try {

                    // available() is polled, with a 100 ms sleep when it reports nothing, so
                    // read() is only called once data is waiting.
                    int readSize = reader.available();  // 전송 수신 데이터 크기

                    if (readSize == 0) {

                        // 데이터 미 전송 수신
                        SysUtil.sleep(100);

                        // Next (Waiting...);
                        continue;
                    }

                    // 데이터 수신
                    readSize = reader.read(recvBuffer);

                    // 이전 남은 버퍼 + 수신 버퍼
                    recvData += new String(recvBuffer, 0, readSize);

                    if (DEBUG) {
                        Log.d(TAG, "RECV. [" + recvData.replaceAll("\\r\\n", "<CR><LN>") + "]");
                    }

                    // 수신 데이터 분석
                    if (readSize > 0) {
                        // Consumes every complete packet in the buffer; any text before a packet's
                        // type character is discarded along with it. Example: a 14-character
                        // buffer with a packet at 2..8 and its \r\n at 9 and 10 gives 9 + 2 = 11 <
                        // 14, keeping characters 11 to 13 for the next pass.
                        while (isAnalyzable(recvData, info)) {

                            // 수신 데이터 분석
                            Analyze(recvData, info);

                            // 분석 영역 삭제
                            if (info.end + SUFFIX_LENGTH < recvData.length()) {
                                recvData = recvData.substring(info.end + SUFFIX_LENGTH);
                            } else {
                                recvData = "";
                            }
                        }
                    }

                } catch (Exception e) {

                    Log.e(TAG, "ERROR. Failed to receive data...", e);

                    stopThread();
                }
            }

            Log.i(TAG, "INFO. Stop data receive thread");
        }

        /**
         * Returns true only when a Normal or Extended type character is present and a \r\n follows
         * it; info is then filled in, and otherwise both fields are set to -1.
         */
        private boolean isAnalyzable(String buffer, ParseInfo info) {

            boolean res = false;

            int normalIndex = buffer.indexOf(AT900MAPacketType.Normal.getCode());
            int extendedIndex = buffer.indexOf(AT900MAPacketType.Extended.getCode());

            if (normalIndex < 0 && extendedIndex < 0) {

                info.start = -1;
                info.end = -1;

            } else {

                int start;

                // Takes whichever type character comes first. Example: Normal at 5 and Extended at
                // 2 gives start 2.
                if ( (normalIndex >= 0) && (extendedIndex < 0) ) {
                    start = normalIndex;
                } else if ( (normalIndex < 0) && (extendedIndex >= 0) ) {
                    start = extendedIndex;
                } else {
                    if (normalIndex < extendedIndex) {
                        start = normalIndex;
                    } else {
                        start = extendedIndex;
                    }
                }

                // The search starts one past start, so the terminator must come after the type
                // character.
                int suffixIndex = buffer.indexOf("\r\n", start + 1);

                if (suffixIndex >= 0) {

                    info.start = start;
                    info.end = suffixIndex;

                    res = true;

                } else {

                    info.start = -1;
                    info.end = -1;
                }
            }

            return res;
        }

        /**
         * data runs from the type character up to, but not including, the \r. idx walks through
         * it: index 0 is the type, index 1 the property code, and the payload follows.
         */
        private void Analyze(String buffer, ParseInfo info) {

            int idx = 0, end = info.end;

            // 데이터 분리
            String data = buffer.substring(info.start, end);

            AT900MAPacketType type = AT900MAPacketType.valueOf(data.charAt(idx++));

            switch (type) {

                //region Normal Packet
                case Normal:
                    AT900MAPropertyCode code = AT900MAPropertyCode.valueOf(data.charAt(idx++));

                    switch (code) {

                        case Action:
                            // The one character after the property code is the new reader state;
                            // it is stored and reported.
                            state = ReaderState.valueOf(data.charAt(idx++));
                            listener.onReaderStateChanged(state);
                            break;

                        case Rssi:
                            int tagRssi = 0;

                            // Two characters after the property code are skipped before the hex
                            // RSSI. The short cast reads 16-bit two's complement, e.g. "FFC4" =
                            // 65476 becomes 65476 - 65536 = -60. If parsing fails, 0 is reported.
                            idx += SUFFIX_LENGTH;
                            try {
                                String strRssi = data.substring(idx);
                                tagRssi = (short) Integer.parseInt(strRssi, 16);
                            } catch (Exception e) {
                                Log.e(TAG, "ERROR. Failed to parse rssi ", e);
                            }

                            listener.onReaderRssiChanged(tagRssi);
                            break;

                        case Tag:
                            String tagEPC = data.substring(idx);

                            listener.onReaderDetectTag(tagEPC);

                            break;

                        case Result:

                            ResultCode result;

                            try {
                                // substring(idx, 4) with idx 2 takes characters 2 and 3 as hex,
                                // e.g. "1F" gives 31. Any failure, including a payload that is too
                                // short, reports OtherError.
                                result = ResultCode.valueOf(Integer.parseInt(data.substring(idx, 4), 16));
                            } catch (Exception e) {
                                Log.e(TAG, "ERROR. Failed to parse result code ", e);
                                result = ResultCode.OtherError;
                            }

                            listener.onReaderResult(result);

                            break;

                        case Unknown:
                            break;

                        // Any other property code is taken as a reply to sendPacket. The timeout
                        // watch stops, and the payload is offered to the reply slot, which keeps
                        // it only if the type and code match.
                        default:

                            watchReset();

                            String res = data.substring(idx);

                            // 응답 데이터 설정
                            response.setResponse(type, code, res);
                            break;
                    }

                    break;

                //endregion

                //region Extended Packet
                case Extended:

                    // Extended packets are removed from the buffer with no further action.
                    break;

                //endregion
            }
        }
        //endregion
    }
    //endregion

    private class Watcher extends Thread {

        //region Constants
        private static final long WATCHER_SLEEP_TIME = 500;
        //endregion

        @Override
        public void run() {

            if (DEBUG) {
                Log.d(TAG, "DEBUG. Start Watching Thread");
            }

            // Polls every 500 ms. An interrupt is seen at the next sleep, and that is the loop's
            // only exit.
            while (true) {

                try {
                    sleep(WATCHER_SLEEP_TIME);
                } catch (InterruptedException e) {
                    break;
                }

                if (isWatching()) {

                    // 경과 시간
                    long elapsed = watchElapsed();

                    if (DEBUG) {
                        Log.d(TAG, "DEBUG. Watching [" + elapsed + ", " + timeout + "]");
                    }

                    // The comparison is strict. With the default 3000 ms, the wait is cancelled at
                    // the first tick past it, about 3000 to 3500 ms after watchStart depending on
                    // tick timing.
                    if (elapsed > timeout) {

                        // 응답 대기 취소
                        if (timeout > 0) {
                            // A timeout of zero or less never cancels the wait, so sendPacket
                            // blocks until a matching reply arrives; the watch is still reset.
                            response.cancel();
                        }
                        watchReset();
                    }
                }
            }
        }

        /**
         * Only interrupts the thread; it exits at its next sleep, and nothing waits for it to
         * finish.
         */
        public void cancel() {

            interrupt();

            if (DEBUG) {
                Log.d(TAG, "DEBUG. Stop Watching Thread");
            }
        }
    }
    //endregion
}
