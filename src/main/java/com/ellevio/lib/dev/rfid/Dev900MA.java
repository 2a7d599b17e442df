/*
 * Drives a serial-port RFID reader module by turning each reader operation into a short text
 * command that a Protocol900MA object sends. connect opens the port, starts the protocol and reads
 * the firmware version property. An empty reply makes it disconnect; a version starting with 'J'
 * switches the model type and power range. Commands that take a mask append it after a space, cut
 * to 28 characters. Property getters ask the protocol for a reply and parse it, falling back to a
 * default when parsing fails, while setters post a command and pause 100 ms when the post
 * succeeds.
 */
package com.ellevio.lib.dev.rfid;

import android.util.Log;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MACommand;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPacketType;
import com.ellevio.lib.dev.rfid.device.at900ma.AT900MAPropertyCode;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.protocol.Protocol900MA;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.system.SystemControl;
import com.ellevio.lib.system.comm.DevInterface;
import com.ellevio.lib.system.comm.SerialPort;
import com.ellevio.lib.util.SysUtil;

public class Dev900MA extends Device {

    private static final String TAG = "Dev900MA";

    //---------------------------------------------------------------------------------
    // Device Constance
    //---------------------------------------------------------------------------------

    private static final String PORT_NAME = "/dev/ttyS3";
    /**
     * Fixed baud rate for the serial link; only the port path can be overridden in the
     * constructor.
     */
    private static final int B115200 = 115200;

    /**
     * Caps the LBT channel array at 16 entries, one bit each in the integer the reader stores for
     * that property.
     */
    private static final int MAX_WORD_BITS = 16;
    /**
     * getMask cuts any tag-select mask longer than this many characters before it goes into a
     * command.
     */
    private static final int MAX_MASK_LENGTH = 28;

    /**
     * Normal-module power limits; the Japan pair below replaces them when connect sees the Japan
     * firmware prefix.
     */
    private static final int DEFAULT_MIN_POWER = 10;
    private static final int DEFAULT_MAX_POWER = 30;
    private static final int DEFAULT_JAPAN_MIN_POWER = 4;
    private static final int DEFAULT_JAPAN_MAX_POWER = 24;

    /**
     * First character of the firmware version that connect uses to recognise the Japan module.
     */
    private static final char JAPAN_MODULE_PREFIX = 'J';

    //---------------------------------------------------------------------------------
    // Private Member Variables
    //---------------------------------------------------------------------------------

    private DevInterface device;
    /**
     * Every command and property query in this class goes through this object, which writes to the
     * same serial device held in device.
     */
    private Protocol900MA protocol;

    /**
     * Empty until connect reads it, and still empty if the reader gave no version reply.
     */
    private String firmwareVersion;
    private ModelType modelType;
    /**
     * connect mutates this object in place rather than replacing it, so a reference obtained from
     * getPowerRange sees the limits set by later connects.
     */
    private RangeValue powerRange;
    /**
     * Only stored and returned here; no command built in this class sends it to the reader.
     */
    private int timeout;

    //---------------------------------------------------------------------------------
    // Constructor
    //---------------------------------------------------------------------------------

    public Dev900MA(RfidReaderEventListener listener) {
        // The system property rfid.port.900ma, when set, replaces the default serial path.
        device = new SerialPort(System.getProperty("rfid.port.900ma", PORT_NAME), B115200);
        // The protocol gets the same serial device and the listener passed in.
        protocol = new Protocol900MA(device, listener);

        firmwareVersion = "";

        modelType = ModelType.Normal;
        timeout = 0;

        // Normal limits apply until connect has read the firmware version.
        powerRange = new RangeValue(DEFAULT_MIN_POWER, DEFAULT_MAX_POWER);
    }

    //---------------------------------------------------------------------------------
    // Public Override Methods
    //---------------------------------------------------------------------------------

    @Override
    public void powerOn() {
        // Only switches the module supply; the serial port is opened separately by connect.
        SystemControl.powerRfidDevice(true);
    }

    @Override
    public void powerOff() {
        SystemControl.powerRfidDevice(false);
    }

    @Override
    public boolean connect() {
        boolean result = false;

        // On a port failure the protocol is never started and false is returned.
        if (!device.connect()) {
            Log.e(TAG, "ERROR. Failed to connect IAMS device");
        } else {
            // The protocol must run before the version query below, because getProperty sends
            // through protocol.sendPacket.
            protocol.start();

            // getProperty returns "" when no reply arrives, so an empty version means the device
            // did not answer; disconnect then stops the protocol and closes the port, and result
            // stays false.
            if ((firmwareVersion = getProperty(AT900MAPropertyCode.Version)).isEmpty()) {
                Log.e(TAG, "ERROR. Failed to connect that not IAMS device");
                disconnect();
            } else {
                // check module type
                if (firmwareVersion.charAt(0) == JAPAN_MODULE_PREFIX) {
                    modelType = ModelType.Japan;
                    powerRange.min = DEFAULT_JAPAN_MIN_POWER;
                    powerRange.max = DEFAULT_JAPAN_MAX_POWER;
                } else {
                    modelType = ModelType.Normal;
                    powerRange.min = DEFAULT_MIN_POWER;
                    powerRange.max = DEFAULT_MAX_POWER;
                }

                Log.i(TAG, "INFO. Connected IAMS device");
                result = true;
            }
        }

        return result;
    }

    @Override
    public void disconnect() {
        // The protocol is stopped before the port is closed, so it is no longer running when the
        // port goes away.
        protocol.stop();
        device.disconnect();
        Log.i(TAG, "INFO. Disconnected IAMS device");
    }

    @Override
    public boolean isConnected() {
        return device.isConnected();
    }

    /**
     * The result is true only when postPacket accepted the one-character command; no tag data is
     * returned by this method.
     */
    public boolean inventory6cMulti() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.Inventory6cMulti.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6C Type Multi");
        } else {
            Log.i(TAG, "INFO. Inventory 6C Type Multi");
            result = true;
        }

        return result;
    }

    public boolean inventory6cMulti(String mask) {
        boolean result = false;

        // The command is the code character, a space, then the mask; mask must not be null because
        // getMask calls its length(), and a 30-character mask is sent as its first 28.
        String cmd = String.format("%c %s",
                AT900MACommand.Inventory6cMulti.getCode(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6C Type Multi (" + mask + ")");
        } else {
            Log.i(TAG, "INFO. Inventory 6C Type Multi (" + mask + ")");
            result = true;
        }

        return result;
    }

    public boolean inventory6cSingle() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.Inventory6cSingle.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6C Type Single");
        } else {
            Log.i(TAG, "INFO. Inventory 6C Type Single");
            result = true;
        }

        return result;
    }

    public boolean inventory6cSingle(String mask) {
        boolean result = false;

        String cmd = String.format("%c %s",
                AT900MACommand.Inventory6cSingle.getCode(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6C Type Single (" + mask + ")");
        } else {
            Log.i(TAG, "INFO. Inventory 6C Type Single (" + mask + ")");
            result = true;
        }

        return result;
    }

    public boolean inventory6bMulti() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.Inventory6bMulti.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6B Type Multi");
        } else {
            Log.i(TAG, "INFO. Inventory 6B Type Multi");
            result = true;
        }

        return result;
    }

    public boolean inventory6bMulti(String mask) {
        boolean result = false;

        String cmd = String.format("%c %s",
                AT900MACommand.Inventory6bMulti.getCode(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6B Type Multi (" + mask + ")");
        } else {
            Log.i(TAG, "INFO. Inventory 6B Type Multi (" + mask + ")");
            result = true;
        }

        return result;
    }

    public boolean inventory6bSingle() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.Inventory6bSingle.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6B Type Single");
        } else {
            Log.i(TAG, "INFO. Inventory 6B Type Single");
            result = true;
        }

        return result;
    }

    public boolean inventory6bSingle(String mask) {
        boolean result = false;

        String cmd = String.format("%c %s",
                AT900MACommand.Inventory6bSingle.getCode(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory 6B Type Single (" + mask + ")");
        } else {
            Log.i(TAG, "INFO. Inventory 6B Type Single (" + mask + ")");
            result = true;
        }

        return result;
    }

    public boolean inventoryRailMulti() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.InventoryRailMulti.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory Rail Type Multi");
        } else {
            Log.i(TAG, "INFO. Inventory Rail Type Multi");
            result = true;
        }

        return result;
    }

    public boolean inventoryAnyMulti() {
        boolean result = false;

        String cmd = String.format("%c",
                AT900MACommand.InventoryAnyMulti.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory Any Type Multi");
        } else {
            Log.i(TAG, "INFO. Inventory Any Type Multi");
            result = true;
        }

        return result;
    }

    public boolean inventoryAnyMulti(String mask) {
        boolean result = false;

        String cmd = String.format("%c %s",
                AT900MACommand.InventoryAnyMulti.getCode(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to inventory Any Type Multi (" + mask + ")");
        } else {
            Log.i(TAG, "INFO. Inventory Any Type Multi (" + mask + ")");
            result = true;
        }

        return result;
    }

    /**
     * Posts nothing to the reader; it only logs and returns true.
     */
    public boolean inventoryAnyMultiEx() {
        Log.i(TAG, "INFO. Inventory Any Type Multi");
        return true;
    }

    /**
     * Like the overload above, posts nothing and returns true whatever the mask.
     */
    public boolean inventoryAnyMultiEx(String mask) {
        Log.i(TAG, "INFO. Inventory Any Type Multi (" + mask + ")");
        return true;
    }

    public boolean readMemory6c(BankType bank, int offset, int length) {
        boolean result = false;

        // Fields are space-separated: command code, bank code character, then offset and length in
        // decimal, so offset 2 and length 6 give the code, the bank code, "2" and "6".
        String cmd = String.format("%c %c %d %d",
                AT900MACommand.ReadMemory6c.getCode(),
                bank.getCode(),
                offset,
                length);

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to read memory 6C (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Read Memory 6C (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean readMemory6c(BankType bank, int offset, int length, String mask) {
        boolean result = false;

        String cmd = String.format("%c %c %d %d %s",
                AT900MACommand.ReadMemory6c.getCode(),
                bank.getCode(),
                offset,
                length,
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to read memory 6C (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Read Memory 6C (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean readMemory6b(int offset, int length) {
        boolean result = false;

        // The 6B read carries no bank field, only offset and length.
        String cmd = String.format("%c %d %d",
                AT900MACommand.ReadMemory6b.getCode(),
                offset,
                length);

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to read memory 6B (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Read Memory 6B (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean readMemory6b(int offset, int length, String mask) {
        boolean result = false;

        String cmd = String.format("%c %d %d %s",
                AT900MACommand.ReadMemory6b.getCode(),
                offset,
                length,
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to read memory 6B (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Read Memory 6B (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean writeMemory(BankType bank, int offset, String data) {
        boolean result = false;

        // data is inserted exactly as given, with no length check or truncation, unlike the mask.
        String cmd = String.format("%c %c %d %s",
                AT900MACommand.WriteMemory.getCode(),
                bank.getCode(),
                offset,
                data);

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to write memory (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Write Memory (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean writeMemory(BankType bank, int offset, String data, String mask) {
        boolean result = false;

        String cmd = String.format("%c %c %d %s %s",
                AT900MACommand.WriteMemory.getCode(),
                bank.getCode(),
                offset,
                data,
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to write memory (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Write Memory (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean lock(LockParam param) {
        boolean result = false;

        // Both fields come from the LockParam as strings and are not truncated.
        String cmd = String.format("%c %s %s",
                AT900MACommand.Lock.getCode(),
                param.getAction(),
                param.getMask());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to lock memory (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Lock Memory (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public boolean lock(LockParam param, String mask) {
        boolean result = false;

        // The trailing tag-select mask is cut to 28 characters by getMask, while param.getMask()
        // is sent unchanged.
        String cmd = String.format("%c %s %s %s",
                AT900MACommand.Lock.getCode(),
                param.getAction(),
                param.getMask(),
                getMask(mask));

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to lock memory (" + cmd + ")");
        } else {
            Log.i(TAG, "INFO. Lock Memory (" + cmd + ")");
            result = true;
        }

        return result;
    }

    public void stopOperation() {
        // Uses the postPacket overload without a packet type; a failure is only logged because the
        // method returns nothing.
        String cmd = String.format("%c",
                AT900MACommand.Stop.getCode());

        if (!protocol.postPacket(cmd)) {
            Log.e(TAG, "ERROR. Failed to stop operation (" + cmd + ")");
        }
    }

    public void saveProperties() {
        // Save takes no value, so the one-argument setProperty sends only the two codes.
        setProperty(AT900MAPropertyCode.Save);
    }

    public void defaultProperties() {
        setProperty(AT900MAPropertyCode.Default);
        // Adds 400 ms on top of the 100 ms that setProperty waits after a successful post, and
        // this sleep runs even when the post failed.
        SysUtil.sleep(400);
    }

    public ModelType getModelType() {
        return modelType;
    }

    public void setState(ReaderState state) {
        // Reader state lives in the protocol object, not in this class.
        protocol.setState(state);
    }

    public ReaderState getState() {
        return protocol.getState();
    }

    public RangeValue getPowerRange() {
        // Returns the live object, so a caller changing min or max changes this reader's range
        // until the next connect overwrites it.
        return powerRange;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(final int value) {
        timeout = value;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getPower() {
        // An empty reply (no answer) or non-numeric text makes parseInt throw, which is caught and
        // turned into 0.
        String value = getProperty(AT900MAPropertyCode.PowerGain);

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get power gain", e);
            return 0;
        }
    }

    public void setPower(int power) {
        // Sent as decimal text with no check against powerRange.
        String value = "" + power;
        setProperty(AT900MAPropertyCode.PowerGain, value);
    }

    public String getPassword() {
        String value = getProperty(AT900MAPropertyCode.AccessPassword);
        // Returns the reply text unchanged; it is "" when the reader did not answer.
        return (value == null) ? "" : value;
    }

    public void setPassword(String password) {
        setProperty(AT900MAPropertyCode.AccessPassword, password);
    }

    public RegionType getRegion() {
        String value = getProperty(AT900MAPropertyCode.GlobalBand);

        try {
            // Only the reply's first character is mapped; an empty reply throws in charAt, and
            // that exception, like any thrown by valueOf, yields Korea.
            return RegionType.valueOf(value.charAt(0));
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get region", e);
            return RegionType.Korea;
        }
    }

    public void setRegion(RegionType type) {
        String value = "" + type.getCode();
        setProperty(AT900MAPropertyCode.GlobalBand, value);
    }

    /**
     * The reply is a decimal bitmask in which bit i becomes channels[i]. For "5" and count 4 the
     * result is true, false, true, false. A count above 16 is clipped to 16. A parse failure
     * returns null, so callers must handle null. A negative count throws from the array
     * allocation, which is outside the try.
     */
    public boolean[] getLbtChannel(int count) {
        int bits = 0;
        String value = getProperty(AT900MAPropertyCode.LbtChannel);

        try {
            bits = Integer.parseInt(value);
            if (count > MAX_WORD_BITS)
                count = MAX_WORD_BITS;
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get LBT channel", e);
            return null;
        }

        boolean[] channels = new boolean[count];
        for (int i = 0; i < count; i++)
            channels[i] = (((bits >> i) & 1) > 0) ? true : false;

        return channels;
    }

    public void setLbtChannel(boolean[] channels) {
        // Only the first 16 entries are used; true, false, true gives 1 + 4 = 5, sent as "5". A
        // null array throws on length.
        int count = (channels.length > MAX_WORD_BITS) ? MAX_WORD_BITS : channels.length;
        int value = 0;

        for (int i = 0; i < count; i++)
            value += ((channels[i]) ? 1 : 0) << i;

        setProperty(AT900MAPropertyCode.LbtChannel, "" + value);
    }

    public boolean getContinuousMode() {
        String value = getProperty(AT900MAPropertyCode.ContinuousMode);
        // Only an exact "1" counts as enabled, so an empty reply reads as false.
        return (value.equals("1")) ? true : false;
    }

    public void setContinuousMode(boolean enabled) {
        String value = (enabled) ? "1" : "0";
        setProperty(AT900MAPropertyCode.ContinuousMode, value);
    }

    public int getInventoryCount() {
        // The inventory count is kept in the reader's AntennaSwitchingCount property; an
        // unparsable reply gives 0.
        String value = getProperty(AT900MAPropertyCode.AntennaSwitchingCount);

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get inventory count", e);
            return 0;
        }
    }

    public void setInventoryCount(int count) {
        String value = "" + count;
        setProperty(AT900MAPropertyCode.AntennaSwitchingCount, value);
    }

    public int getInventoryTime() {
        // The inventory time is kept in the AntennaSwitchingTime property; an unparsable reply
        // gives 0.
        String value = getProperty(AT900MAPropertyCode.AntennaSwitchingTime);

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get inventory time", e);
            return 0;
        }
    }

    public void setInventoryTime(int time) {
        String value = "" + time;
        setProperty(AT900MAPropertyCode.AntennaSwitchingTime, value);
    }

    public int getIdleTime() {
        // An unparsable or empty reply gives 0.
        String value = getProperty(AT900MAPropertyCode.PowerIdleTime);

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get power idle time", e);
            return 0;
        }
    }

    public void setIdleTime(int idleTime) {
        String value = "" + idleTime;
        setProperty(AT900MAPropertyCode.PowerIdleTime, value);
    }

    public boolean getReportRssi() {
        String value = getProperty(AT900MAPropertyCode.PacketOption);

        try {
            // RSSI reporting is bit 1 (value 2) of the packet option, so "3" gives 3 & 2 = 2 and
            // true, while "1" gives false.
            return ((Integer.parseInt(value) & 2) > 0) ? true : false;
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get packet option", e);
            return false;
        }
    }

    public void setReportRssi(boolean enabled) {
        // Writes the whole option value, 3 or 1, so bit 0 is always set and any other bits are
        // replaced.
        String value = (enabled) ? "3" : "1";
        setProperty(AT900MAPropertyCode.PacketOption, value);
    }

    public BankType getMaskBank() {
        String value = getProperty(AT900MAPropertyCode.MaskBank);

        try {
            // The first character of the reply is mapped to a bank; an empty or unknown reply
            // falls back to EPC.
            return BankType.valueOf(value.charAt(0));
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get mask bank", e);
            return BankType.EPC;
        }
    }

    public void setMaskBank(BankType bank) {
        String value = "" + bank.getCode();
        setProperty(AT900MAPropertyCode.MaskBank, value);
    }

    public int getMaskOffset() {
        String value = getProperty(AT900MAPropertyCode.MaskOffset);

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get mask offset", e);
            return 0;
        }
    }

    public void setMaskOffset(int offset) {
        String value = "" + offset;
        setProperty(AT900MAPropertyCode.MaskOffset, value);
    }

    public MaskActionType getMaskAction() {
        String value = getProperty(AT900MAPropertyCode.MaskAction);

        try {
            // The first character of the reply is mapped to an action; an empty or unknown reply
            // falls back to Match.
            return MaskActionType.valueOf(value.charAt(0));
        } catch (Exception e) {
            Log.e(TAG, "ERROR. Failed to get mask action", e);
            return MaskActionType.Match;
        }
    }

    public void setMaskAction(MaskActionType action) {
        String value = "" + action.getCode();
        setProperty(AT900MAPropertyCode.MaskAction, value);
    }

    //---------------------------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------------------------

    private String getProperty(AT900MAPropertyCode code) {

        // sendPacket returns the reply text for the GetProperty command and property code, or null
        // when there is none.
        String res = protocol.sendPacket(
                AT900MAPacketType.Normal,
                AT900MACommand.GetProperty,
                code);

        // null becomes "", so every getter receives a non-null string and only has to handle empty
        // or unparsable text.
        if (res == null) {
            Log.e(TAG, "ERROR. Failed to get property (" + code + ")");
            res = "";
        } else {
            // The pause happens only after a reply, so each successful read adds at least 100 ms;
            // connect and the getters all pay this.
            SysUtil.sleep(100);
        }

        return res;
    }

    private void setProperty(AT900MAPropertyCode code) {

        // Sends the set command code and the property code with no value, for properties such as
        // Save and Default.
        String cmd = String.format("%c %c",
                AT900MACommand.SetProperty.getCode(),
                code.getCode());

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to set property (" + code + ")");
        } else {
            SysUtil.sleep(100);
        }
    }

    private void setProperty(AT900MAPropertyCode code, String data) {

        // data follows after a space unchecked; a null data string is formatted by String.format
        // as the text "null".
        String cmd = String.format("%c %c %s",
                AT900MACommand.SetProperty.getCode(),
                code.getCode(),
                data);

        if (!protocol.postPacket(AT900MAPacketType.Normal, cmd)) {
            Log.e(TAG, "ERROR. Failed to set property (" + code + ", " + data + ")");
        } else {
            SysUtil.sleep(100);
        }
    }

    private String getMask(String mask) {
        // A 30-character mask becomes its first 28 characters, and shorter masks pass through
        // unchanged; an empty mask yields "", leaving the command ending in a space.
        return (mask.length() > MAX_MASK_LENGTH) ? mask.substring(0, MAX_MASK_LENGTH) : mask;
    }

}
