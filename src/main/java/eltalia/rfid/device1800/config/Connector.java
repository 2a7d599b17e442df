package eltalia.rfid.device1800.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth serial (RFCOMM) link to one reader, opened with Connect and closed with Disconnect
 * by the app. One reader thread takes the frames off the socket. Replies, and the host frame that
 * ends a write, kill, lock or block operation, wait for ReadBytes. The reader's other frames go to
 * the listener: inventory results, read results, device events and trigger scan data.
 */
public class Connector {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Long enough for a tag operation with nine retries.
     */
    private static final int READ_TIMEOUT_MS = 3000;

    private final IConfigEventListener listener;
    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
    private BluetoothSocket socket;
    private OutputStream output;
    private Thread reader;

    public Connector(IConfigEventListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to the reader with that Bluetooth address and raises onConnected. Returns false
     * when the connection cannot be made.
     */
    public boolean Connect(String address) {
        final DataInputStream input;
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            output = socket.getOutputStream();
            input = new DataInputStream(socket.getInputStream());
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            socket = null;
            return false;
        }
        replies.clear();
        reader = new Thread(new Runnable() {
            public void run() {
                Receive(input);
            }
        }, "Connector");
        reader.start();
        listener.onConnected();
        return true;
    }

    /**
     * Closes the connection and raises onDisconnected, once, whether the app or the reader ends it.
     */
    public synchronized void Disconnect() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        if (reader != Thread.currentThread()) {
            reader.interrupt();
        }
        listener.onDisconnected();
    }

    public synchronized boolean IsConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Sends one whole frame.
     */
    public void Write(byte[] frame) {
        try {
            output.write(frame);
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next reply frame, whole, or null when none comes in time.
     */
    public byte[] ReadBytes() {
        try {
            return replies.poll(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Cuts the stream into frames: 0x5A, a length byte, then length + 2 more bytes. Bytes before a
     * 0x5A are skipped. The end of the stream ends the connection.
     */
    private void Receive(DataInputStream input) {
        try {
            while (true) {
                if (input.readUnsignedByte() != 0x5A) {
                    continue;
                }
                int length = input.readUnsignedByte();
                byte[] frame = new byte[length + 4];
                frame[0] = 0x5A;
                frame[1] = (byte) length;
                input.readFully(frame, 2, length + 2);
                Dispatch(frame);
            }
        } catch (IOException e) {
            Disconnect();
        }
    }

    /**
     * Events (system group) and scan data arrive as event frames; inventory and read results as
     * host frames of those commands. Each of them holds a status byte and its payload. Every other
     * frame is a reply.
     */
    private void Dispatch(byte[] frame) {
        BaseCammand parser = new BaseCammand();
        byte[] body = parser.ParserOnly(frame);
        BaseCammand.OpCodeType type = parser.getCommandResponse();
        byte command = parser.OpcodeCommand;
        if (body == null || body.length == 0
                || (type != BaseCammand.OpCodeType.OPCODE_EVENT && type != BaseCammand.OpCodeType.OPCODE_HOST)) {
            replies.add(frame);
            return;
        }
        byte[] data = Arrays.copyOfRange(body, 1, body.length);
        if (type == BaseCammand.OpCodeType.OPCODE_EVENT && parser.OpcodeGroup == BaseCammand.SystemCommand) {
            listener.onDeviceEvent(data.length > 0 ? Utility.unsignedToBytes(data[0]) : 0);
        } else if (type == BaseCammand.OpCodeType.OPCODE_EVENT) {
            listener.onDataTransmission(new EPCData(data));
        } else if (command == BaseCammand.RFID_INVENTORY || command == BaseCammand.RFID_INVENTORY_BOTH) {
            listener.onInventory(data.length > 0 ? new InventoryData(data) : null, Response(body[0]));
        } else if (command == BaseCammand.RFID_READ_TAG_EPC || command == BaseCammand.RFID_READ_TAG_TID) {
            listener.onReadTag(data.length > 0 ? data : null, Response(body[0]));
        } else {
            replies.add(frame);
        }
    }

    private static DeviceResponse Response(byte status) {
        switch (status) {
            case 0:
                return DeviceResponse.OperationSuccess;
            case 1:
                return DeviceResponse.OperationFinish;
            case 3:
                return DeviceResponse.TagLock;
            default:
                return DeviceResponse.OperationFail;
        }
    }
}
