/*
 * Maps a packet's message type byte to Command, Response or Notification; valueOf(byte) returns
 * Command for any byte other than 0x01 or 0x02.
 */
package com.ellevio.lib.dev.rfid.device.pr9200;

public enum PR9200MessageType {

	Command(0x00, "Command"),
	Response(0x01, "Response"),
	Notification(0x02, "Notification");

	private byte code;
	private String name;

	private PR9200MessageType(int code, String name) {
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

	public static PR9200MessageType valueOf(byte code) {
		for (PR9200MessageType type : PR9200MessageType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Command;
	}
}
