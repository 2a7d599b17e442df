/*
 * Lists command codes of the module driven by DevPR9200, each stored as one byte with a readable
 * name that toString returns. valueOf(byte) searches the constants in order and returns the first
 * whose byte matches, or CommandFailure when none does.
 */
package com.ellevio.lib.dev.rfid.device.pr9200;

public enum PR9200Command {

	SetPowerControl(0x01, "Set Reader Power Control"),
	GetInfo(0x03, "Get Reader Information"),
	GetRegion(0x06, "Get Region"),
	SetRegion(0x07, "Set Region"),
	Reset(0x08, "Set System Reset"),
	GetSelectParam(0x0B, "Get Type C A/I Select Parameters"),
	SetSelectParam(0x0C, "Set Type C A/I Select Parameters"),
	GetQueryParam(0x0D, "Get Type C A/I Query Related Parameters"),
	SetQueryParam(0x0E, "Set Type C A/I Query Related Parameters"), 
	GetChannel(0x11, "Get Current RF Channel"), 
	SetChannel(0x12, "Set Current RF Channel"),
	GetFreqParam(0x13, "Get FH and LBT Parameters"),
	SetFreqParam(0x14, "Set FH and LBT Parameters"), 
	GetPower(0x15, "Get Tx Power Level"),
	SetPower(0x16, "Set Tx Power Level"),
	ContinueMode(0x17, "RF CW Signal Control"),
	SetAntenna(0x1B, "Set Antenna"),
	ReadTypeCUII(0x22, "Read Type C UII"),
	StartAutoRead(0x27, "Start Auto Read"),
	StopAutoRead(0x28, "Stop Auto Read"),
	ReadTypeCTagData(0x29, "Read Type C Tag Data"),
	GetFHT(0x30, "Get Frequency Hopping Table"),
	SetFHT(0x31, "Set Frequency Hopping Table"),
	GetModulation(0x32, "Get Modulration"),
	SetModulation(0x33, "Set Modulration"),
	GetAntiCollisionMode(0x34, "Get Anti-Collision Mode"),
	SetAntiCollisionMode(0x35, "Set Anti-Collision Mode"),
	/**
	 * DevPR9200 starts multi inventories with StartAutoRead2 and stops them with StopAutoRead2,
	 * not with the pair above.
	 */
	StartAutoRead2(0x36, "Start Auto Read2"),
	StopAutoRead2(0x37, "Stop Auto Read2"),
	WriteTypeCTagData(0x46, "Write Type C Tag Data"),
	BlockWriteTypeCTagData(0x47, "BlockWrite Type C Tag Data"),
	BlockEraseTypeCTagData(0x48, "BlockErase Type C Tag Data"),
	BlockPermalockTypeCTag(0x83, "BlockPermalock Type C Tag"),
	KillTypeCTag(0x65, "Kill/Recom Type C Tag"),
	LockTypeCTag(0x82, "Lock Type C Tag"),

	GetTemperature(0xB7, "Get Temperature"),
	GetRSSI(0xC5, "Get RSSI"),
	ScanRSSI(0xC6, "Scan RSSI"),
	UpdateRegistry(0xD2, "Update Registry"),
	EraseRegistry(0xD3, "Erase Registry"),
	GetRegistryItem(0xD4, "Get Registry Item"),

	/**
	 * Doubles as the fallback of valueOf(byte), so an unknown code and a real 0xFF code both map
	 * here.
	 */
	CommandFailure(0xFF, "Command Failure");

	private byte code;
	private String name;

	private PR9200Command(int code, String name) {
		// Codes above 0x7F become negative bytes (0x82 is stored as -126); since valueOf compares
		// byte with byte, a received 0x82 byte still finds LockTypeCTag.
		this.code = (byte)code;
		this.name = name;
	}

	public byte getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PR9200Command valueOf(byte code) {
		for (PR9200Command command : PR9200Command.values()) {
			if (command.getCode() == code) {
				return command;
			}
		}
		return CommandFailure;
	}
}
