/*
 * Maps the one-character property codes of that reader model to named constants, with readable
 * names from toString. Codes are case-sensitive: 'a' is Save while 'A' is Action.
 */
package com.ellevio.lib.dev.rfid.device.at900ma;

public enum AT900MAPropertyCode {

	/**
	 * Fallback that valueOf(char) returns for a code no constant has; its own code is a space, so
	 * a space also maps here.
	 */
	Unknown(' ', "Unknown"),

	Action('A', "Action"),
	Tag('T', "Tag"),
	Result('C', "Result"),
	Rssi('R', "RSSI"),

	Save('a', "Save"),
	Buzzer('b', "Buzzer"),
	Default('d', "Default"),
	ContinuousMode('c', "Continuous Mode"),
	AntennaStatus('e', "Antenna Status"),
	GlobalBand('f', "Global Band"),
	AntennaSwitchingCount('k', "Antenna Switching Count"),
	PacketOption('i', "Packet Option"),
	AntennaSwitchingTime('j', "Antenna Switching Time"),
	PowerIdleTime('0', "Power Idle Time"),
	PowerGain('p', "Power Gain"),
	Version('v', "Version"),
	AccessPassword('w', "Access Password"),
	ReaderMode('x', "Reader Mode"),
	AutoCommand('y', "Auto Command"),
	MaskBank('9', "Mask Bank"),
	MaskOffset(';', "Mask Offset"),
	MaskAction('8', "Mask Action"),
	MaskTarget('s', "Mask Target"),
	LbtChannel('B', "LBT Channel");

	private char code;
	private String name;

	private AT900MAPropertyCode(char code, String name) {
		this.code = code;
		this.name = name;
	}

	public char getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return this.name;
	}

	public static AT900MAPropertyCode valueOf(char code) {
		for (AT900MAPropertyCode propertyCode : AT900MAPropertyCode.values()) {
			if (propertyCode.getCode() == code) {
				return propertyCode;
			}
		}
		return Unknown;
	}
}
