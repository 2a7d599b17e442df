package com.ellevio.lib.dev.rfid;

import android.util.Log;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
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

/**
 * Driver for the PR9200 RFID module on a fixed serial port. Link control and power switching are
 * implemented here; reader state is delegated to the protocol object.
 */
public class DevPR9200 extends Device {

	private static final String TAG = "DevPR9200";

	private static final String PORT_NAME = "/dev/ttyMT1";
	private static final int B115200 = 115200;

	private static final int DEFAULT_MIN_POWER = 10;
	private static final int DEFAULT_MAX_POWER = 30;
	private static final int DEFAULT_JAPAN_MIN_POWER = 4;	
	private static final int DEFAULT_JAPAN_MAX_POWER = 24;

	private static final int MAX_WORD_BITS = 16;
	private static final int MAX_MASK_LENGTH = 28;	
	private static final char JAPAN_MODULE_PREFIX = 'J';

	private DevInterface device;
	private ProtocolPR9200 protocol;

	private String firmwareVersion;
	private ModelType modelType;
	private int timeout;
	private RangeValue powerRange;

	/**
	 * The listener goes to the protocol, which is built on the same serial device that connect()
	 * later opens. Power range starts at 10..30 and model at Normal.
	 */
	public DevPR9200(RfidReaderEventListener listener) {
		this.device = new SerialPort(PORT_NAME, B115200);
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
		// If the port fails to open, the protocol is never started and false is returned.
		if (!device.connect()) {
			Log.e(TAG, "ERROR. Failed to connect IAMS device");
			return false;
		}

		// The protocol starts only after the port is open.
		protocol.start();

		Log.i(TAG, "INFO. Connected IAMS device");
		return true;
	}

	@Override
	public void disconnect() {
		// Shutdown reverses connect(): the protocol stops first, then the port is closed.
		protocol.stop();
		device.disconnect();

		Log.i(TAG, "INFO. Disconnected IAMS device");
	}

	@Override
	public boolean isConnected() {
		return device.isConnected();
	}

	public void stopOperation() {

	}

	public boolean inventory6cMulti() {
		Log.i(TAG, "INFO. Inventory 6C Type Multi");
		return true;
	}

	public boolean inventory6cMulti(String filter) {
		Log.i(TAG, "INFO. Inventory 6C Type Multi (" + filter +")");
		return true;
	}

	public boolean inventory6cSinle() {
		Log.i(TAG, "INFO. Inventory 6C Type Single");
		return true;
	}

	public boolean inventory6cSinle(String filter) {
		Log.i(TAG, "INFO. Inventory 6C Type Single (" + filter +")");
		return true;
	}

	public boolean inventory6bMulti() {
		Log.i(TAG, "INFO. Inventory 6B Type Multi");
		return true;
	}

	public boolean inventory6bMulti(String filter) {
		Log.i(TAG, "INFO. Inventory 6B Type Multi (" + filter +")");
		return true;
	}

	public boolean inventory6bSingle() {
		Log.i(TAG, "INFO. Inventory 6B Type Single");
		return true;
	}

	public boolean inventory6bSingle(String filter) {
		Log.i(TAG, "INFO. Inventory 6B Type Single (" + filter +")");
		return true;
	}

	public boolean readMemory(BankType bank, int address, int length) {
		return true;	
	}

	public boolean readMemory(BankType bank, int address, int length, String filter) {
		return true;
	}

	public boolean writeMemory(BankType bank, int address, String data) {
		return true;
	}

	public boolean writeMemory(BankType bank, int address, String data, String filter) {
		return true;
	}

	public boolean lock(LockParam param) {
		return true;
	}

	public boolean lock(LockParam param, String filter) {
		return true;
	}

	public void saveProperties() {
	}

	public void defaultProperties() {
		// Blocks the calling thread for 400 ms.
		SysUtil.sleep(400);
	}

	public ModelType getModelType() {
		return this.modelType;
	}

	/**
	 * State is kept by the protocol, not by this class.
	 */
	public void setState(ReaderState state) {
		protocol.setState(state);
	}

	public ReaderState getState() {
		return protocol.getState();
	}

	/**
	 * Returns the live instance, so callers share this object.
	 */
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
		return 0;
	}

	public void setPower(int power) {
		return;
	}

	public String getPassword() {
		return "";
	}

	public void setPassword(String password) {
		return;
	}

	public RegionType getRegion() {
		return RegionType.Korea;
	}

	public void setRegion(RegionType region) {
	}

	public boolean[] getLbtChannel(int channelCount) {
		return null;
	}

	public void setLbtChannel(boolean[] channelList) {

	}

	public boolean getContinuousMode() {
		return false;
	}

	public void setContinuousMode(boolean enabled) {
	}

	public int getInventoryCount() {
		return 0;
	}

	public void setInventoryCount(int count) {
	}

	public int getInventoryTime() {
		return 0;
	}

	public void setInventoryTime(int scanTime) {
	}

	public int getIdleTime() {
		return 0;
	}

	public void setIdleTime(int idleTime) {
	}

	public BankType getMaskBank() {
		return BankType.EPC;
	}

	public void setMaskBank(BankType bank) {
	}

	public int getMaskOffset() {
		return 0;
	}

	public void setMaskOffset(int offset) {
	}

	public MaskActionType getMaskAction() {
		return MaskActionType.Match;
	}

	public void setMaskAction(MaskActionType actionType) {
	}

	/**
	 * Limits a filter to MAX_MASK_LENGTH characters. A 30-character filter keeps its first 28;
	 * shorter ones are returned unchanged. A null filter throws NullPointerException.
	 */
	private String getMask(String filter) {
		if (filter.length() > MAX_MASK_LENGTH) {
			return filter.substring(0, MAX_MASK_LENGTH);
		}
		return filter;
	}
}
