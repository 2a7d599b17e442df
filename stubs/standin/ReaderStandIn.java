package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the handheld Bluetooth UHF reader that eltalia.rfid.device1800.config
 * configures: not the device, only enough of it for the library's code to run. It reads the
 * library's packets from the host side of a Bluetooth socket and answers on the other side.
 * It keeps every setting the library gets and sets, answering a GET with what it holds and a SET
 * by storing it, and runs tag operations, in host mode, on the tags it is given: an
 * acknowledgement, then host frames with the results. A trigger pull sends a trigger event in host
 * mode and scan data otherwise.
 *
 * Frames: 5A, length, flags, opcode (group, action bit 3, type bits 4-5), command, then for
 * replies a status byte, the payload, a two-byte checksum and 7E; the length byte counts itself
 * and the bytes up to the checksum.
 */
public class ReaderStandIn {
    /** The Bluetooth address, also the last six bytes of the device information. */
    public static final String ADDRESS = "02:18:00:00:00:01";
    /** The event code of a trigger pull in host mode. */
    public static final int TRIGGER_EVENT = 1;

    private static final int RESPONSE = 1, EVENT = 2, HOST = 3;
    private static final int OK = 0, COMPLETED = 1, FAILED = 2, LOCKED = 3, NOT_IN_HOST_MODE = 0xFC, INVALID = 0xFF;

    /**
     * One tag. Reserved holds the kill and the access password; the EPC bank holds two CRC words
     * (left zero here), the PC word, whose top five bits give the EPC length in words, then the EPC.
     */
    public static class Tag {
        public final byte[] Reserved = new byte[8];
        public final byte[] Epc = new byte[38];
        public final byte[] Tid;
        public final byte[] User = new byte[32];
        /** Per lock target (kill password, access password, EPC, TID, User): 0 open, 1 password, 2 permanent. */
        public final int[] Locks = new int[5];

        public Tag(String epc, String tid) {
            byte[] id = Hex(epc);
            Epc[4] = (byte) (id.length / 2 << 3);
            System.arraycopy(id, 0, Epc, 6, id.length);
            Tid = Hex(tid);
        }

        public byte[] EPC() {
            return Arrays.copyOfRange(Epc, 6, 6 + ((Epc[4] & 0xFF) >> 3) * 2);
        }

        byte[] Bank(int bank) {
            return bank == 0 ? Reserved : bank == 1 ? Epc : bank == 2 ? Tid : User;
        }
    }

    private final List<Tag> tags;
    private final Map<Integer, byte[]> settings = new HashMap<Integer, byte[]>();
    private Map<Integer, byte[]> saved;
    private OutputStream toHost;
    private Thread thread;

    public ReaderStandIn(List<Tag> tags) {
        this.tags = tags;
        Defaults();
    }

    /**
     * Starts answering the packets read from fromHost on toHost, in a thread of its own.
     */
    public void Start(InputStream fromHost, OutputStream output) {
        this.toHost = output;
        final DataInputStream input = new DataInputStream(fromHost);
        thread = new Thread(new Runnable() {
            public void run() {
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
                        Answer(frame);
                    }
                } catch (IOException e) {
                    // the host closed the link, or Stop ended it
                }
            }
        }, "ReaderStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Turns the reader off: it stops answering and closes its side of the link.
     */
    public void Stop() {
        thread.interrupt();
        try {
            toHost.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A trigger pull. In host mode it is only reported, as TRIGGER_EVENT. Otherwise each tag in
     * range (the first one in SingleTag scan mode) is inventoried, read or written as the RFID
     * mode says, and sent as scan data.
     */
    public synchronized void PullTrigger() throws IOException {
        if (Setting(3, 0x30)[0] == 1) {
            Send(EVENT, 1, 0x20, OK, new byte[] {TRIGGER_EVENT});
            return;
        }
        byte[] access = Setting(3, 0x07);
        int start = Word(access, 5), length = Word(access, 7);
        for (Tag tag : new ArrayList<Tag>(tags)) {
            byte[] data = tag.EPC();
            if (Setting(3, 0x06)[0] == 1) {
                data = new byte[length * 2];
                if (Read(tag, access, access[4], start, data) != OK) {
                    continue;
                }
            } else if (Setting(3, 0x06)[0] == 2) {
                byte[] write = Setting(3, 0x08);
                if (Write(tag, access, access[4], start, Arrays.copyOfRange(write, 2, write.length)) != OK) {
                    continue;
                }
                data = tag.EPC();
            }
            Send(EVENT, 3, 0x02, OK, data);
            if (Setting(3, 0x02)[0] == 6) {
                return;
            }
        }
    }

    private byte[] Setting(int group, int command) {
        return settings.get(group << 8 | command);
    }

    private void Put(int group, int command, int... values) {
        byte[] value = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            value[i] = (byte) values[i];
        }
        settings.put(group << 8 | command, value);
    }

    /**
     * The factory settings, each as long as its GET reply.
     */
    private void Defaults() {
        settings.clear();
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        byte[] text = "UHF1800\0S18000001\0K1.00\0U1.00\0".getBytes();
        info.write(text, 0, text.length);
        info.write(new byte[36 - text.length], 0, 36 - text.length);
        byte[] mac = Hex(ADDRESS.replace(":", ""));
        info.write(mac, 0, mac.length);
        settings.put(1 << 8 | 0x01, info.toByteArray());
        Put(1, 0x02, 24, 1, 1, 8, 0, 0);
        Put(1, 0x03, 30);
        Put(1, 0x04, 5);
        Put(1, 0x06, 80, 0);
        Put(1, 0x07, 0, 0, 0);
        Put(1, 0x08, 2, 1, 1, 1, 0, 0);
        Put(1, 0x09, 0, 1);
        Put(1, 0x0A, 1, 10);
        Put(1, 0x0B, 0, 10);
        Put(1, 0x0C, 0, 0, 0x10, 0);
        Put(1, 0x11, 0);
        Put(1, 0x20, 0, 0, 0);
        Put(1, 0x21, 0, 0, 0, 0);
        Put(1, 0x25, 0xF1, 0, 0, 0, 0, 0xF2, 0, 0, 0, 0);
        Put(2, 0x01, 0);
        Put(2, 0x02, 1, 0, 0, 1, 0);
        Put(2, 0x03, '0', '0', '0', '0');
        Put(2, 0x06, new int[15]);
        Put(2, 0x07, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        Put(2, 0x08, 0x7F);
        Put(3, 0x01, 1);
        Put(3, 0x02, 6);
        Put(3, 0x03, 10);
        Put(3, 0x04, 0);
        Put(3, 0x05, 32, 0);
        Put(3, 0x06, 0);
        Put(3, 0x07, 0, 0, 0, 0, 1, 0, 2, 0, 6);
        Put(3, 0x08, 0, 0);
        Put(3, 0x09, 0, 0, 0, 0, 0, 0);
        Put(3, 0x0A, 0, 0, 0, 0, 0, 0);
        Put(3, 0x0B, 0xFF, 0xFF, 0xFF, 0xFF);
        Put(3, 0x20, 4);
        Put(3, 0x21, 15);
        Put(3, 0x30, 0);
        Put(4, 0x01, 0);
        Put(4, 0x02, 3, 0, 0);
        Put(4, 0x03, '0', 1);
        Put(4, 0x05, 1, 2, 3, 5, 6, 7, 0, '-', '-', ' ', ':', ':', 0, 1, 0);
        Put(4, 0x06, 3, 0, 0, 0, 0, ',', ',', ',', ',', 0);
        for (int selector = 1; selector <= 6; selector++) {
            Put(selector << 8 | 4, 0x07, 0);
            Put(selector << 8 | 4, 0x08, 0);
            Put(selector << 8 | 4, 0x09, 0);
        }
    }

    /**
     * Answers one request. Load settings, keep alive and shutdown get no reply.
     */
    private synchronized void Answer(byte[] frame) throws IOException {
        int group = frame[3] & 7, set = frame[3] >> 3 & 1, command = frame[4] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 5, frame.length - 3);
        int sum = 0;
        for (int i = 1; i < frame.length - 3; i++) {
            sum += frame[i] & 0xFF;
        }
        if (frame[frame.length - 1] != 0x7E || ((sum + Word(frame, frame.length - 3)) & 0xFFFF) != 0) {
            Send(RESPONSE, group, command, INVALID, null);
            return;
        }
        // prefixes, suffixes and key action strings are kept per selector
        int key = group << 8 | command;
        if (group == 4 && command >= 7 && command <= 9) {
            key |= (data[0] & 0xFF) << 16;
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        byte[] value = settings.get(key);
        if (set == 0) {
            if (value == null) {
                Send(RESPONSE, group, command, INVALID, null);
            } else if (group == 3 && (command == 9 || command == 10) && value[0] == 1) {
                // one pattern: the second half of the reply is zero
                Send(RESPONSE, group, command, OK, Arrays.copyOf(value, value.length * 2 - 6));
            } else {
                Send(RESPONSE, group, command, OK, value);
            }
            return;
        }
        if (group == 3 && command >= 0x31 && command <= 0x3A) {
            TagOperation(command, data);
            return;
        }
        if (group == 1 && (command == 0x05 || command == 0x12 || command == 0x10 && data[0] == 0)) {
            if (command == 0x12) {
                Stop();
            } else if (command == 0x10 && data[1] == 0) {
                Defaults();
            } else if (command == 0x10 && saved != null) {
                Copy(saved, settings);
            }
            return;
        }
        if (group == 1 && command == 0x10) {
            Copy(settings, saved = new HashMap<Integer, byte[]>());
        } else if (group == 1 && command == 0x0C) {
            // 1 sets the mode, 4 the delay; 2 clears the memory, which holds nothing here
            if (data[0] == 1 || data[0] == 4) {
                value[data[0] == 1 ? 0 : 1] = data[1];
            }
        } else if (group == 1 && command == 0x25) {
            settings.put(key, FunctionKey(value, data));
        } else if (group == 4 && command == 9) {
            int end = data.length > 1 && data[data.length - 1] == 0x0D ? data.length - 1 : data.length;
            settings.put(key, Arrays.copyOf(data, end));
        } else if (key == (2 << 8 | 0x03) || key == (3 << 8 | 0x08) || key == (3 << 8 | 0x09) || key == (3 << 8 | 0x0A) || group == 4 && command >= 7) {
            settings.put(key, data);
        } else if (value != null) {
            System.arraycopy(data, 0, value, 0, Math.min(data.length, value.length));
        } else if (!(group == 1 && command == 0x22 || group == 4 && command == 0x04)) {
            Send(RESPONSE, group, command, INVALID, null);
            return;
        }
        Send(RESPONSE, group, command, OK, null);
    }

    private static void Copy(Map<Integer, byte[]> from, Map<Integer, byte[]> to) {
        to.clear();
        for (Map.Entry<Integer, byte[]> entry : from.entrySet()) {
            to.put(entry.getKey(), entry.getValue().clone());
        }
    }

    /**
     * Replaces the 5-byte record with the same key and index, or adds it.
     */
    private static byte[] FunctionKey(byte[] records, byte[] record) {
        for (int i = 0; i < records.length; i += 5) {
            if (records[i] == record[0] && records[i + 1] == record[1]) {
                byte[] copy = records.clone();
                System.arraycopy(record, 0, copy, i, 5);
                return copy;
            }
        }
        byte[] copy = Arrays.copyOf(records, records.length + 5);
        System.arraycopy(record, 0, copy, records.length, 5);
        return copy;
    }

    /**
     * Inventory (0x31, 0x36), read (0x32, 0x37), write (0x33, 0x38, block write 0x39, block erase
     * 0x3A), kill (0x34) and lock (0x35). The tag is found by its EPC, or its TID for 0x37 and 0x38.
     */
    private void TagOperation(int command, byte[] data) throws IOException {
        if (Setting(3, 0x30)[0] != 1) {
            Send(RESPONSE, 3, command, NOT_IN_HOST_MODE, null);
            return;
        }
        Send(RESPONSE, 3, command, OK, null);
        if (command == 0x31 || command == 0x36) {
            for (int round = 0; round < (data[0] & 0xFF); round++) {
                for (Tag tag : tags) {
                    byte[] epc = tag.EPC();
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    result.write(epc.length);
                    result.write(epc, 0, epc.length);
                    result.write(tag.Tid, 0, command == 0x36 ? tag.Tid.length : 0);
                    Send(HOST, 3, command, OK, result.toByteArray());
                }
            }
            if (data[0] != 0) {
                Send(HOST, 3, command, COMPLETED, null);
            }
            return;
        }
        int length = Word(data, 4);
        byte[] id = Arrays.copyOfRange(data, 6, 6 + length);
        Tag tag = null;
        for (Tag each : tags) {
            if (Arrays.equals(command == 0x37 || command == 0x38 ? each.Tid : each.EPC(), id)) {
                tag = each;
            }
        }
        int at = 6 + length, status;
        if (tag == null) {
            status = FAILED;
        } else if (command == 0x32 || command == 0x37) {
            byte[] read = new byte[Word(data, at + 3) * 2];
            status = Read(tag, data, data[at], Word(data, at + 1), read);
            if (status == OK) {
                Send(HOST, 3, command, OK, read);
                status = COMPLETED;
            }
        } else if (command == 0x34) {
            boolean killed = Word(tag.Reserved, 0) + Word(tag.Reserved, 2) != 0 && Arrays.equals(Arrays.copyOf(data, 4), Arrays.copyOf(tag.Reserved, 4));
            status = killed && tags.remove(tag) ? OK : FAILED;
        } else if (command == 0x35) {
            status = Secured(tag, data) != 1 ? FAILED : tag.Locks[data[at]] == 2 ? LOCKED : OK;
            if (status == OK) {
                tag.Locks[data[at]] = data[at + 1];
            }
        } else {
            byte[] write = Arrays.copyOfRange(data, at + 5, at + 5 + Word(data, at + 3));
            status = Write(tag, data, data[at], Word(data, at + 1), command == 0x3A ? new byte[write.length] : write);
        }
        Send(HOST, 3, command, status, null);
    }

    /**
     * -1 for a wrong password, 1 when the password opens the secured state, 0 otherwise.
     */
    private static int Secured(Tag tag, byte[] password) {
        byte[] access = Arrays.copyOfRange(tag.Reserved, 4, 8);
        if (Arrays.equals(Arrays.copyOf(password, 4), access)) {
            return 1;
        }
        return Arrays.equals(Arrays.copyOf(password, 4), new byte[4]) ? 0 : -1;
    }

    /**
     * The lock of a bank; the Reserved bank takes the stronger of the two password locks.
     */
    private static int Lock(Tag tag, int bank) {
        return bank == 0 ? Math.max(tag.Locks[0], tag.Locks[1]) : tag.Locks[bank + 1];
    }

    private static int Read(Tag tag, byte[] password, int bank, int start, byte[] into) {
        int secured = Secured(tag, password);
        byte[] memory = tag.Bank(bank);
        if (secured < 0 || start * 2 + into.length > memory.length) {
            return FAILED;
        }
        if (bank == 0 && (Lock(tag, 0) == 2 || Lock(tag, 0) == 1 && secured == 0)) {
            return LOCKED;
        }
        System.arraycopy(memory, start * 2, into, 0, into.length);
        return OK;
    }

    private static int Write(Tag tag, byte[] password, int bank, int start, byte[] data) {
        int secured = Secured(tag, password);
        byte[] memory = tag.Bank(bank);
        if (secured < 0 || start * 2 + data.length > memory.length) {
            return FAILED;
        }
        if (bank == 2 || Lock(tag, bank) == 2 || Lock(tag, bank) == 1 && secured == 0) {
            return LOCKED;
        }
        System.arraycopy(data, 0, memory, start * 2, data.length);
        return OK;
    }

    private synchronized void Send(int type, int group, int command, int status, byte[] payload) throws IOException {
        toHost.write(Frame(type, group, command, status, payload));
        toHost.flush();
    }

    /**
     * One frame from the reader: of that type (1 response, 2 event, 3 host), with a status byte and
     * the payload (null for none).
     */
    public static byte[] Frame(int type, int group, int command, int status, byte[] payload) {
        int size = payload == null ? 0 : payload.length;
        byte[] frame = new byte[size + 9];
        frame[0] = 0x5A;
        frame[1] = (byte) (size + 5);
        frame[2] = 1;
        frame[3] = (byte) (group | type << 4);
        frame[4] = (byte) command;
        frame[5] = (byte) status;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, 6, size);
        }
        int sum = 0;
        for (int i = 1; i <= size + 5; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[size + 6] = (byte) ((0x10000 - sum) >> 8);
        frame[size + 7] = (byte) (0x10000 - sum);
        frame[size + 8] = 0x7E;
        return frame;
    }

    private static int Word(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) << 8 | bytes[at + 1] & 0xFF;
    }

    static byte[] Hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
