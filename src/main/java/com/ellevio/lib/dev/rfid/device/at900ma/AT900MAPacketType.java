/*
 * Maps the start character of that model's packets to Normal ('>') or Extended ('~');
 * valueOf(char) returns Normal for any other character.
 */
package com.ellevio.lib.dev.rfid.device.at900ma;

public enum AT900MAPacketType {

	Normal('>', "Normal"),
	Extended('~', "Extended");

	private char code;
	private String name;

	private AT900MAPacketType(char code, String name) {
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

	public static AT900MAPacketType valueOf(char code) {
		for (AT900MAPacketType type : AT900MAPacketType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Normal;
	}

}
