/*
 * Drives an RFID reader module over a serial port by sending command packets and reading the data
 * of their replies. Every operation goes through request(), which packs its arguments into a byte
 * body, hands it to the protocol object and returns the reply data, or null on failure; the
 * boolean operations report whether data came back. connect() must run first: it opens the port,
 * starts the protocol and reads the firmware version, which sets the model and power range.
 * Password, continuous mode and inventory settings live only in fields, while each change to a
 * mask setting is sent to the module at once.
 */
package com.ellevio.lib.dev.rfid;

import android.util.Log;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Command;
import com.ellevio.lib.dev.rfid.device.pr9200.PR9200Result;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.protocol.ProtocolPR9200;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.MaskActionType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.system.SystemControl;
import com.ellevio.lib.system.comm.DevInterface;
import com.ellevio.lib.system.comm.SerialPort;
import com.ellevio.lib.util.SysUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DevPR9200 extends Device {

	private static final String TAG = "DevPR9200";

	private static final String PORT_NAME = "/dev/ttyMT1";
	private static final int B115200 = 115200;

	/**
	 * Power limits for each model; connect() picks the Japan pair when the firmware version starts
	 * with JAPAN_MODULE_PREFIX and the other pair otherwise.
	 */
	private static final int DEFAULT_MIN_POWER = 10;
	private static final int DEFAULT_MAX_POWER = 30;
	private static final int DEFAULT_JAPAN_MIN_POWER = 4;	
	private static final int DEFAULT_JAPAN_MAX_POWER = 24;

	/**
	 * getLbtChannel and setLbtChannel handle at most this many channels, one per bit of the
	 * two-byte channel word.
	 */
	private static final int MAX_WORD_BITS = 16;
	/**
	 * getMask keeps at most this many characters of a filter.
	 */
	private static final int MAX_MASK_LENGTH = 28;	
	private static final char JAPAN_MODULE_PREFIX = 'J';

	private DevInterface device;
	private ProtocolPR9200 protocol;

	private String firmwareVersion;
	private ModelType modelType;
	private int timeout;
	/**
	 * The same object is returned by getPowerRange and has its min and max rewritten by connect(),
	 * so a reference taken earlier sees the new limits.
	 */
	private RangeValue powerRange;

	// Settings the module has no command for are kept here.
	private String password = "0";
	private boolean continuousMode;
	private int inventoryCount;
	private int inventoryTime;
	private int idleTime;
	// Sent to the module as its select parameters whenever one of them is set.
	private BankType maskBank = BankType.EPC;
	private int maskOffset;
	private MaskActionType maskAction = MaskActionType.Match;

	/**
	 * The listener goes to the protocol, which is built on the same serial device that connect()
	 * later opens. Power range starts at 10..30 and model at Normal. The system property
	 * rfid.port.pr9200 points the port elsewhere.
	 */
	public DevPR9200(RfidReaderEventListener listener) {
		this.device = new SerialPort(System.getProperty("rfid.port.pr9200", PORT_NAME), B115200);
		this.protocol = new ProtocolPR9200(device, listener);

		this.firmwareVersion = "";

		this.modelType = ModelType.Normal;
		this.timeout = 0;
		this.powerRange = new RangeValue(DEFAULT_MIN_POWER, DEFAULT_MAX_POWER);
	}	

	@Override
	public void powerOn() {
		SystemControl.powerRfidDevice(true);
	}

	@Override
	public void powerOff() {
		SystemControl.powerRfidDevice(false);
	}

	@Override
	public boolean connect() {
		// If the port does not open, the protocol is not started and no request is sent.
		if (!device.connect()) {
			Log.e(TAG, "ERROR. Failed to connect IAMS device");
			return false;
		}

		protocol.start();

		// The module's information is its firmware version; no answer means no module.
		byte[] info = request(PR9200Command.GetInfo);
		// A null reply becomes an empty version; reply bytes are decoded with the platform's
		// default charset.
		firmwareVersion = (info == null) ? "" : new String(info);
		if (firmwareVersion.isEmpty()) {
			Log.e(TAG, "ERROR. Failed to connect that not IAMS device");
			return false;
		}
		// charAt(0) cannot fail here because the empty case returned above. A version starting
		// with 'J' gives Japan and power 4..24; any other first character gives Normal and 10..30.
		boolean japan = firmwareVersion.charAt(0) == JAPAN_MODULE_PREFIX;
		modelType = japan ? ModelType.Japan : ModelType.Normal;
		powerRange.min = japan ? DEFAULT_JAPAN_MIN_POWER : DEFAULT_MIN_POWER;
		powerRange.max = japan ? DEFAULT_JAPAN_MAX_POWER : DEFAULT_MAX_POWER;

		Log.i(TAG, "INFO. Connected IAMS device");
		return true;
	}

	@Override
	public void disconnect() {
		// The protocol is stopped before the port it was built on is disconnected.
		protocol.stop();
		device.disconnect();

		Log.i(TAG, "INFO. Disconnected IAMS device");
	}

	@Override
	public boolean isConnected() {
		return device.isConnected();
	}

	public void stopOperation() {
		// The reply is not checked; a failure is only logged by request().
		request(PR9200Command.StopAutoRead2);
	}

	public boolean inventory6cMulti() {
		Log.i(TAG, "INFO. Inventory 6C Type Multi");
		// Without a filter an empty string is sent, which request() encodes as a single zero
		// length byte.
		return request(PR9200Command.StartAutoRead2, "") != null;
	}

	public boolean inventory6cMulti(String filter) {
		Log.i(TAG, "INFO. Inventory 6C Type Multi (" + filter +")");
		return request(PR9200Command.StartAutoRead2, getMask(filter)) != null;
	}

	public boolean inventory6cSinle() {
		Log.i(TAG, "INFO. Inventory 6C Type Single");
		return request(PR9200Command.ReadTypeCUII, "") != null;
	}

	public boolean inventory6cSinle(String filter) {
		Log.i(TAG, "INFO. Inventory 6C Type Single (" + filter +")");
		return request(PR9200Command.ReadTypeCUII, getMask(filter)) != null;
	}

	// The module reads Type C tags only, so the 6B inventories send the same reads as the 6C ones.
	public boolean inventory6bMulti() {
		Log.i(TAG, "INFO. Inventory 6B Type Multi");
		return request(PR9200Command.StartAutoRead2, "") != null;
	}

	public boolean inventory6bMulti(String filter) {
		Log.i(TAG, "INFO. Inventory 6B Type Multi (" + filter +")");
		return request(PR9200Command.StartAutoRead2, getMask(filter)) != null;
	}

	public boolean inventory6bSingle() {
		Log.i(TAG, "INFO. Inventory 6B Type Single");
		return request(PR9200Command.ReadTypeCUII, "") != null;
	}

	public boolean inventory6bSingle(String filter) {
		Log.i(TAG, "INFO. Inventory 6B Type Single (" + filter +")");
		return request(PR9200Command.ReadTypeCUII, getMask(filter)) != null;
	}

	public boolean readMemory(BankType bank, int address, int length) {
		return readMemory(bank, address, length, "");
	}

	public boolean readMemory(BankType bank, int address, int length, String filter) {
		// Body order: bank code, then address and length as two-byte fields, then the password and
		// the cut filter as length-prefixed strings.
		return request(PR9200Command.ReadTypeCTagData,
				bank.getCode(), address, length, password, getMask(filter)) != null;
	}

	public boolean writeMemory(BankType bank, int address, String data) {
		return writeMemory(bank, address, data, "");
	}

	public boolean writeMemory(BankType bank, int address, String data, String filter) {
		// Unlike readMemory, the password goes before the data, and the filter comes last.
		return request(PR9200Command.WriteTypeCTagData,
				bank.getCode(), address, password, data, getMask(filter)) != null;
	}

	public boolean lock(LockParam param) {
		return lock(param, "");
	}

	public boolean lock(LockParam param, String filter) {
		// The lock action and mask from LockParam sit between the password and the filter.
		return request(PR9200Command.LockTypeCTag,
				password, param.getAction(), param.getMask(), getMask(filter)) != null;
	}

	public void saveProperties() {
		request(PR9200Command.UpdateRegistry);
	}

	public void defaultProperties() {
		request(PR9200Command.EraseRegistry);
		// Blocks the caller through SysUtil.sleep(400) after the erase request, whatever its
		// result.
		SysUtil.sleep(400);
	}

	public ModelType getModelType() {
		return this.modelType;
	}

	public void setState(ReaderState state) {
		protocol.setState(state);
	}

	public ReaderState getState() {
		return protocol.getState();
	}

	public RangeValue getPowerRange() {
		return powerRange;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public int getPower() {
		try {
			// The first two reply bytes are read big-endian as a signed short. A failure reply
			// gives null, so wrap throws and the catch returns 0, as it also does for a reply
			// shorter than two bytes.
			return ByteBuffer.wrap(request(PR9200Command.GetPower)).getShort();
		} catch (Exception e) {
			Log.e(TAG, "ERROR. Failed to get power", e);
			return 0;
		}
	}

	public void setPower(int power) {
		request(PR9200Command.SetPower, power);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public RegionType getRegion() {
		try {
			// The first reply byte is taken as the region's code character; any exception,
			// including the one a null reply causes, makes the method return Korea.
			return RegionType.valueOf((char) request(PR9200Command.GetRegion)[0]);
		} catch (Exception e) {
			Log.e(TAG, "ERROR. Failed to get region", e);
			return RegionType.Korea;
		}
	}

	public void setRegion(RegionType region) {
		request(PR9200Command.SetRegion, region.getCode());
	}

	/**
	 * Bit i of the module's 16-bit channel word is channel i; at most MAX_WORD_BITS channels.
	 */
	public boolean[] getLbtChannel(int channelCount) {
		int value;
		try {
			value = ByteBuffer.wrap(request(PR9200Command.GetFreqParam)).getShort();
		} catch (Exception e) {
			Log.e(TAG, "ERROR. Failed to get LBT channel", e);
			return null;
		}
		// Example: a word of 0x0005 with channelCount 4 gives {true, false, true, false}; a
		// channelCount above 16 still gives 16 entries. A negative short keeps its low 16 bits, so
		// sign extension changes no bit read here.
		boolean[] channels = new boolean[Math.min(channelCount, MAX_WORD_BITS)];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = ((value >> i) & 1) != 0;
		}
		return channels;
	}

	public void setLbtChannel(boolean[] channelList) {
		int value = 0;
		for (int i = 0; i < Math.min(channelList.length, MAX_WORD_BITS); i++) {
			// Example: {true, false, true} builds 5, sent as a two-byte field; entries past the
			// sixteenth are ignored.
			value |= (channelList[i] ? 1 : 0) << i;
		}
		request(PR9200Command.SetFreqParam, value);
	}

	public boolean getContinuousMode() {
		return continuousMode;
	}

	public void setContinuousMode(boolean enabled) {
		continuousMode = enabled;
	}

	public int getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(int count) {
		inventoryCount = count;
	}

	public int getInventoryTime() {
		return inventoryTime;
	}

	public void setInventoryTime(int scanTime) {
		inventoryTime = scanTime;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public BankType getMaskBank() {
		return maskBank;
	}

	public void setMaskBank(BankType bank) {
		// The field is set even when the module rejects the new parameters, since the result of
		// setSelectParam is not checked.
		maskBank = bank;
		setSelectParam();
	}

	public int getMaskOffset() {
		return maskOffset;
	}

	public void setMaskOffset(int offset) {
		maskOffset = offset;
		setSelectParam();
	}

	public MaskActionType getMaskAction() {
		return maskAction;
	}

	public void setMaskAction(MaskActionType actionType) {
		maskAction = actionType;
		setSelectParam();
	}

	private void setSelectParam() {
		// All three mask values go out together, so each setter also resends the two unchanged
		// ones.
		request(PR9200Command.SetSelectParam, maskBank.getCode(), maskOffset, maskAction.getCode());
	}

	/**
	 * Sends one command and returns the body of its reply, or null on a failure reply or no reply.
	 * The body holds the fields in order: a Character as one byte, an Integer as two bytes
	 * big-endian, a String as a length byte and its text (hex text for masks, data and passwords).
	 */
	private byte[] request(PR9200Command cmd, Object... fields) {
		// A body larger than 1024 bytes would make put throw BufferOverflowException.
		ByteBuffer body = ByteBuffer.allocate(1024);
		for (Object field : fields) {
			if (field instanceof Character) {
				body.put((byte) (char) (Character) field);
			} else if (field instanceof Integer) {
				// Only the low 16 bits are kept: 70000 (0x11170) is sent as 0x1170.
				body.putShort((short) (int) (Integer) field);
			} else {
				// Any other field type throws ClassCastException here. Text uses the platform's
				// default charset, and its length is cast to a byte, so a length of 256 is written
				// as 0.
				byte[] text = ((String) field).getBytes();
				body.put((byte) text.length).put(text);
			}
		}
		// Only the bytes written so far are sent, not the whole 1024-byte buffer.
		PR9200Result result = protocol.sendPacket(cmd, Arrays.copyOf(body.array(), body.position()));
		// The result code is logged only here; callers see nothing but null.
		if (result.getData() == null) {
			Log.e(TAG, "ERROR. Failed to " + cmd + " (" + result.getErrorCode() + ")");
		}
		return result.getData();
	}

	private String getMask(String filter) {
		// Example: a 30-character filter keeps its first 28 characters; shorter ones, including
		// the empty string, pass unchanged. A null filter throws NullPointerException.
		if (filter.length() > MAX_MASK_LENGTH) {
			return filter.substring(0, MAX_MASK_LENGTH);
		}
		return filter;
	}
}
