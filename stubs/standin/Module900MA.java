package standin;

import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.dev.rfid.type.TagType;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the 900MA RFID module on the handheld's serial port: a plain stand-in for the
 * device, not the device. It listens on a Unix-domain socket (the serial_port stand-in connects to
 * it) and answers the ASCII protocol as Dev900MA and Protocol900MA write and parse it: '>' frames
 * ended by CR LF, and the single stop byte '3'. It keeps the properties given at start and a
 * population of tags. A new connection is a power cycle: the properties return to the saved ones.
 * Memory offsets and lengths count words on 6C tags and bytes on 6B tags; the mask offset counts
 * bits of the mask bank. The stored CRC of a 6C tag is not computed and reads 0000.
 */
public class Module900MA implements Closeable {

    /** A tag in the field: its type, its memory banks as hex text, and the RSSI it is read with. */
    public static class Tag {
        final TagType type;
        final String[] banks = new String[4];
        final int rssi;

        /** The EPC bank of a 6C tag is its CRC, its PC (the EPC's length) and the EPC; of others, the EPC. */
        public Tag(TagType type, String epc, String password, String tid, String user, int rssi) {
            this.type = type;
            banks[0] = "00000000" + password;
            banks[1] = type == TagType.Tag6C ? String.format("0000%04X%s", epc.length() / 4 << 11, epc) : epc;
            banks[2] = tid;
            banks[3] = user;
            this.rssi = rssi;
        }

        String epc() {
            return type == TagType.Tag6C
                    ? banks[1].substring(8, 8 + 4 * (Integer.parseInt(banks[1].substring(4, 8), 16) >> 11))
                    : banks[1];
        }
    }

    private final ServerSocketChannel server;
    private final Path path;
    private final Map<AT900MAPropertyCode, String> defaults;
    private Map<AT900MAPropertyCode, String> saved;
    private Map<AT900MAPropertyCode, String> properties;
    /** The tags in the field; whoever started the module may take some away or bring more. */
    public final List<Tag> tags = new CopyOnWriteArrayList<>();
    private SocketChannel channel;
    private boolean running;

    public Module900MA(Path path, Map<AT900MAPropertyCode, String> properties, Tag... tags) throws IOException {
        this.path = path;
        this.tags.addAll(List.of(tags));
        defaults = new EnumMap<>(properties);
        saved = new EnumMap<>(properties);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(path));
        Thread accept = new Thread(this::accept, "Module900MA");
        accept.setDaemon(true);
        accept.start();
    }

    /** True while the reader holds its port open. */
    public synchronized boolean isConnected() {
        return channel != null && channel.isOpen();
    }

    @Override
    public void close() throws IOException {
        server.close();
        synchronized (this) {
            if (channel != null) {
                channel.close();
            }
        }
        Files.deleteIfExists(path);
    }

    private void accept() {
        try {
            while (true) {
                SocketChannel next = server.accept();
                synchronized (this) {
                    if (channel != null) {
                        channel.close();
                    }
                    channel = next;
                    properties = new EnumMap<>(saved);
                    running = false;
                }
                Thread serve = new Thread(() -> serve(next), "Module900MA connection");
                serve.setDaemon(true);
                serve.start();
            }
        } catch (IOException closed) {
            // the stand-in was closed
        }
    }

    private void serve(SocketChannel link) {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        StringBuilder frame = null;
        try {
            while (link.read(buffer) >= 0) {
                buffer.flip();
                while (buffer.hasRemaining()) {
                    char c = (char) buffer.get();
                    if (frame == null) {
                        if (c == '>') {
                            frame = new StringBuilder();
                        } else if (c == '3') {
                            stop(link);
                        }
                    } else if (c == '\n') {
                        answer(link, frame.toString().split(" ", -1));
                        frame = null;
                    } else if (c != '\r') {
                        frame.append(c);
                    }
                }
                buffer.clear();
            }
        } catch (IOException e) {
            // the reader closed its port, or a new connection took this one's place
        }
        try {
            link.close();
        } catch (IOException ignore) {
        }
    }

    private synchronized void answer(SocketChannel link, String[] fields) throws IOException {
        char command = fields[0].isEmpty() ? ' ' : fields[0].charAt(0);
        switch (command) {
            case 'y':
                send(link, ">" + fields[1] + properties.getOrDefault(AT900MAPropertyCode.valueOf(fields[1].charAt(0)), ""));
                break;
            case 'x':
                if (fields[1].equals("a")) {
                    saved = new EnumMap<>(properties);
                } else if (fields[1].equals("d")) {
                    properties = new EnumMap<>(defaults);
                } else {
                    properties.put(AT900MAPropertyCode.valueOf(fields[1].charAt(0)), fields.length > 2 ? fields[2] : "");
                }
                break;
            case 'f':
            case 'e':
                inventory(link, TagType.Tag6C, command == 'e', fields);
                break;
            case 'b':
            case 'a':
                inventory(link, TagType.Tag6B, command == 'a', fields);
                break;
            case 'R':
                inventory(link, TagType.TagRail, false, fields);
                break;
            case 'k':
                inventory(link, null, false, fields);
                break;
            case 'r':
                read(link, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), 4, TagType.Tag6C, fields, 4);
                break;
            case 'c':
                read(link, 1, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), 2, TagType.Tag6B, fields, 3);
                break;
            case 'w':
                write(link, Integer.parseInt(fields[1]), Integer.parseInt(fields[2]) * 4, fields[3], fields);
                break;
            case 'l':
                if (access(link, TagType.Tag6C, fields, 3) != null) {
                    result(link, ResultCode.Success);
                }
                break;
            default:
                break;
        }
    }

    private void inventory(SocketChannel link, TagType type, boolean single, String[] fields) throws IOException {
        running = true;
        boolean rssi = (parse(properties.get(AT900MAPropertyCode.PacketOption), 10) & 2) != 0;
        for (Tag tag : select(type, fields, 1)) {
            send(link, ">T" + tag.epc());
            if (rssi) {
                // the reader skips the two characters after 'R'
                send(link, String.format(">R  %04X", tag.rssi & 0xFFFF));
            }
            if (single) {
                break;
            }
        }
    }

    /** Reads length units of unit hex digits at offset; a 6B tag's memory is its EPC bank, then its user bank. */
    private void read(SocketChannel link, int bank, int offset, int length, int unit, TagType type, String[] fields, int maskField)
            throws IOException {
        Tag tag = access(link, type, fields, maskField);
        if (tag != null) {
            String memory = type == TagType.Tag6C ? tag.banks[bank] : tag.banks[1] + tag.banks[3];
            if ((offset + length) * unit > memory.length()) {
                result(link, ResultCode.MemoryOverrun);
            } else {
                send(link, ">T" + memory.substring(offset * unit, (offset + length) * unit));
            }
        }
    }

    private void write(SocketChannel link, int bank, int from, String data, String[] fields) throws IOException {
        Tag tag = access(link, TagType.Tag6C, fields, 4);
        if (tag != null) {
            String memory = tag.banks[bank];
            if (from + data.length() > memory.length()) {
                result(link, ResultCode.MemoryOverrun);
            } else {
                tag.banks[bank] = memory.substring(0, from) + data + memory.substring(from + data.length());
                result(link, ResultCode.Success);
            }
        }
    }

    /**
     * The first tag of the type that the mask field (if any) selects, or null once the failure is
     * answered: Timeout when no tag answers, MemoryLocked when a 6C tag's access password is set
     * and the module's differs.
     */
    private Tag access(SocketChannel link, TagType type, String[] fields, int maskField) throws IOException {
        List<Tag> found = select(type, fields, maskField);
        if (found.isEmpty()) {
            result(link, ResultCode.Timeout);
            return null;
        }
        Tag tag = found.get(0);
        long password = Long.parseLong(tag.banks[0].substring(8), 16);
        if (type == TagType.Tag6C && password != 0
                && password != parse(properties.get(AT900MAPropertyCode.AccessPassword), 16)) {
            result(link, ResultCode.MemoryLocked);
            return null;
        }
        return tag;
    }

    /** The tags of the type (null: any) that match the mask in field maskField, if the frame has one. */
    private List<Tag> select(TagType type, String[] fields, int maskField) {
        List<Tag> found = new ArrayList<>();
        String mask = fields.length > maskField ? bits(fields[maskField]) : null;
        String bank = properties.getOrDefault(AT900MAPropertyCode.MaskBank, "1");
        int bit = (int) parse(properties.get(AT900MAPropertyCode.MaskOffset), 10);
        boolean match = !"1".equals(properties.get(AT900MAPropertyCode.MaskAction));
        for (Tag tag : tags) {
            String memory = bits(tag.banks[BankType.valueOf(bank.charAt(0)).ordinal()]);
            if ((type == null || tag.type == type) && (mask == null || memory.startsWith(mask, bit) == match)) {
                found.add(tag);
            }
        }
        return found;
    }

    private void stop(SocketChannel link) throws IOException {
        synchronized (this) {
            if (running) {
                running = false;
                send(link, ">A" + ReaderState.Stop.getCode());
            }
        }
    }

    private void result(SocketChannel link, ResultCode code) throws IOException {
        send(link, String.format(">C%02X", code.getCode()));
    }

    private static void send(SocketChannel link, String frame) throws IOException {
        link.write(ByteBuffer.wrap((frame + "\r\n").getBytes()));
    }

    private static String bits(String hex) {
        StringBuilder bits = new StringBuilder();
        for (char c : hex.toCharArray()) {
            bits.append(Integer.toBinaryString(16 | Character.digit(c, 16)).substring(1));
        }
        return bits.toString();
    }

    private static long parse(String value, int radix) {
        try {
            return Long.parseLong(value, radix);
        } catch (Exception e) {
            return 0;
        }
    }
}
