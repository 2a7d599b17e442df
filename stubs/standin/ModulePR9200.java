/*
 * Stand-in for the PR9200 RFID module on the handheld's serial port: a plain stand-in, not the device.
 * It listens on a Unix-domain socket, which the serial_port stand-in connects to when the setting
 * rfid.port.pr9200 points there, and answers the frames as ProtocolPR9200 builds them (preamble BB,
 * message type, command, body length, body, end mark 7E, then the CRC-16 with polynomial 1021 from
 * FFFF over the message type through the end mark), the bodies laid out as DevPR9200
 * lays them out. It answers from a table of settings, each under the command that reads it, and a
 * population of tags, both given by whoever starts it. Each command gets its Response, or a
 * CommandFailure with a PR9200ResultCode; reads, writes and locks then report in Notifications,
 * a failed one as a CommandFailure Notification with its ResultCode.
 */
package standin;

import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200MessageType;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200ResultCode;
import com.ellevio.lib.dev.rfid.type.ResultCode;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModulePR9200 implements Closeable {

    /** A tag: its memory banks as hex text (Reserved, EPC, TID, User) and the RSSI it is read with. */
    public static class Tag {
        final String[] banks;
        final int rssi;

        /** The EPC bank holds a zero CRC word, the PC word for the EPC's length, then the EPC. */
        public Tag(String epc, String tid, String user, String accessPassword, int rssi) {
            banks = new String[] {"00000000" + accessPassword,
                    String.format("0000%04X", epc.length() / 4 << 11) + epc, tid, user};
            this.rssi = rssi;
        }
    }

    private final Path path;
    private final ServerSocketChannel server;
    private final Map<PR9200Command, byte[]> defaults;
    private final Map<PR9200Command, byte[]> settings;
    private final List<Tag> tags;
    private SocketChannel link;

    public ModulePR9200(Path path, Map<PR9200Command, byte[]> settings, List<Tag> tags) throws IOException {
        this.path = path;
        this.defaults = new HashMap<>(settings);
        this.settings = new HashMap<>(settings);
        this.tags = tags;
        Files.deleteIfExists(path);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        Thread thread = new Thread(this::serve, "ModulePR9200");
        thread.setDaemon(true);
        thread.start();
    }

    /** Builds a frame as ProtocolPR9200.sendPacket does. */
    public static byte[] frame(PR9200MessageType type, PR9200Command cmd, byte[] body) {
        ByteBuffer buf = ByteBuffer.allocate(body.length + 8);
        buf.put((byte) 0xBB).put(type.getCode()).put(cmd.getCode()).putShort((short) body.length);
        buf.put(body).put((byte) 0x7E);
        return buf.putShort(crc(buf.array())).array();
    }

    private static short crc(byte[] frame) {
        int crc = 0xFFFF;
        for (int i = 1; i < frame.length - 2; i++) {
            crc ^= (frame[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }

    /** Serves one connection after another, until close(). */
    private void serve() {
        try {
            while (true) {
                link = server.accept();
                DataInputStream in = new DataInputStream(Channels.newInputStream(link));
                try {
                    while (true) {
                        while (in.readByte() != (byte) 0xBB) {
                        }
                        byte[] frame = new byte[5];
                        frame[0] = (byte) 0xBB;
                        in.readFully(frame, 1, 4);
                        frame = ByteBuffer.allocate(8 + (ByteBuffer.wrap(frame, 3, 2).getShort() & 0xFFFF)).put(frame).array();
                        in.readFully(frame, 5, frame.length - 5);
                        short crc = ByteBuffer.wrap(frame, frame.length - 2, 2).getShort();
                        if (crc != crc(frame)) {
                            fail(PR9200ResultCode.CRCError);
                        } else {
                            handle(PR9200Command.valueOf(frame[2]), ByteBuffer.wrap(frame, 5, frame.length - 8));
                        }
                    }
                } catch (IOException e) {
                    link.close();
                }
            }
        } catch (IOException closed) {
        }
    }

    private void handle(PR9200Command cmd, ByteBuffer in) throws IOException {
        switch (cmd) {
            case GetInfo:
            case GetRegion:
            case GetPower:
            case GetFreqParam:
            case GetSelectParam:
                if (settings.containsKey(cmd)) {
                    send(PR9200MessageType.Response, cmd, settings.get(cmd));
                } else {
                    fail(PR9200ResultCode.NotSupport);
                }
                break;
            case SetRegion:
            case SetPower:
            case SetFreqParam:
            case SetSelectParam:
                // Each setting is kept under its query command, whose code is one less.
                byte[] value = new byte[in.remaining()];
                in.get(value);
                settings.put(PR9200Command.valueOf((byte) (cmd.getCode() - 1)), value);
                send(PR9200MessageType.Response, cmd, new byte[0]);
                break;
            case UpdateRegistry:
                // The stand-in never restarts, so the saved settings are the live ones.
                send(PR9200MessageType.Response, cmd, new byte[0]);
                break;
            case EraseRegistry:
                settings.clear();
                settings.putAll(defaults);
                send(PR9200MessageType.Response, cmd, new byte[0]);
                break;
            case ReadTypeCUII:
            case StartAutoRead2:
                // A single read reports the first selected tag, an automatic read every one.
                send(PR9200MessageType.Response, cmd, new byte[0]);
                String mask = text(in);
                boolean found = false;
                for (Tag tag : tags) {
                    if (selected(tag, mask) && !(found && cmd == PR9200Command.ReadTypeCUII)) {
                        send(PR9200MessageType.Notification, PR9200Command.GetRSSI,
                                ByteBuffer.allocate(2).putShort((short) tag.rssi).array());
                        send(PR9200MessageType.Notification, cmd, tag.banks[1].substring(8).getBytes());
                        found = true;
                    }
                }
                if (!found && cmd == PR9200Command.ReadTypeCUII) {
                    result(cmd, ResultCode.Timeout);
                }
                break;
            case StopAutoRead2:
                send(PR9200MessageType.Response, cmd, new byte[0]);
                send(PR9200MessageType.Notification, cmd, new byte[0]);
                break;
            case ReadTypeCTagData:
            case WriteTypeCTagData:
            case LockTypeCTag:
                send(PR9200MessageType.Response, cmd, new byte[0]);
                access(cmd, in);
                break;
            default:
                fail(PR9200ResultCode.NotSupport);
                break;
        }
    }

    /** A memory read, write or lock of the first selected tag, with the access password. */
    private void access(PR9200Command cmd, ByteBuffer in) throws IOException {
        boolean lock = cmd == PR9200Command.LockTypeCTag;
        int bank = lock ? 0 : in.get() - '0';
        int offset = lock ? 0 : in.getShort() * 4;
        int length = cmd == PR9200Command.ReadTypeCTagData ? in.getShort() * 4 : 0;
        String password = text(in);
        String data = cmd == PR9200Command.WriteTypeCTagData ? text(in) : "";
        if (lock) {
            text(in);
            text(in);
        }
        String mask = text(in);
        Tag tag = tags.stream().filter(t -> selected(t, mask)).findFirst().orElse(null);
        int end = offset + Math.max(length, data.length());
        if (tag == null) {
            result(cmd, ResultCode.Timeout);
        } else if (!hexValue(password).equals(hexValue(tag.banks[0].substring(8)))) {
            result(cmd, ResultCode.NonSpecificError);
        } else if (end > tag.banks[bank].length()) {
            result(cmd, ResultCode.MemoryOverrun);
        } else if (cmd == PR9200Command.ReadTypeCTagData) {
            send(PR9200MessageType.Notification, cmd, tag.banks[bank].substring(offset, end).getBytes());
        } else {
            String memory = tag.banks[bank];
            tag.banks[bank] = memory.substring(0, offset) + data + memory.substring(end);
            result(cmd, ResultCode.Success);
        }
    }

    /** With a mask, the select parameters (bank, bit offset, action) choose the tags. */
    private boolean selected(Tag tag, String mask) {
        if (mask.isEmpty()) {
            return true;
        }
        ByteBuffer select = ByteBuffer.wrap(settings.get(PR9200Command.GetSelectParam));
        String memory = tag.banks[select.get() - '0'];
        boolean match = memory.startsWith(mask, select.getShort() / 4);
        return match != (select.get() == '1');
    }

    private static String text(ByteBuffer in) {
        byte[] text = new byte[in.get() & 0xFF];
        in.get(text);
        return new String(text);
    }

    private static Object hexValue(String text) {
        try {
            return Long.parseLong(text, 16);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private void result(PR9200Command cmd, ResultCode code) throws IOException {
        send(PR9200MessageType.Notification, code == ResultCode.Success ? cmd : PR9200Command.CommandFailure,
                new byte[] {(byte) code.getCode()});
    }

    private void fail(PR9200ResultCode code) throws IOException {
        send(PR9200MessageType.Response, PR9200Command.CommandFailure, new byte[] {code.getCode()});
    }

    private void send(PR9200MessageType type, PR9200Command cmd, byte[] body) throws IOException {
        link.write(ByteBuffer.wrap(frame(type, cmd, body)));
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (link != null) {
            link.close();
        }
        Files.deleteIfExists(path);
    }
}
