/*
 * Names the result codes a reply can carry. valueOf(byte) returns the first constant with a
 * matching byte and CRCError for any code not listed; Timeout (0xFE) and CRCError (0xFF) are
 * stored as the negative bytes -2 and -1.
 */
package com.ellevio.lib.dev.rfid.device.pr9200;

public enum PR9200ResultCode {
	
	Success(0x00, "Success"),
	FailReadMemory(0x09, "Failure to read the tag memory"),
	FailWriteData(0x10, "Failure to write data"),
	FailMultipleMode(0x0B, "'Read Type C Tag ID Multiple' in Operation"),
	FailNotMultipleMode(0x0D, "Not in mode 'Read Type C Type ID Multiple'"),
	InvalidParam(0x0E, "Invalid parameter"),
	FailKill(0x12, "Failure to kill a tag"),
	FailLock(0x13, "Failure to lock a tag"),
	FailRead(0x15, "Failure to read a tag"),
	NotSupport(0x18, "Not suppored command"),
	Timeout(0xFE, "Timeout"),
	CRCError(0xFF, "CRC Error");
	
	private byte code;
	private String name;
	
	private PR9200ResultCode(int code, String name) {
		this.code = (byte)code;
		this.name = name;
	}

	public byte getCode() {
		return code;
	}	

	@Override
	public String toString() {
		// Returns the constant's name, such as FailLock, not the description held in name.
		return super.toString();
	}

	public static PR9200ResultCode valueOf(byte code) {
		for (PR9200ResultCode error : PR9200ResultCode.values()) {
			if (error.getCode() == code) {
				return error;
			}
		}
		return CRCError;
	}
}
