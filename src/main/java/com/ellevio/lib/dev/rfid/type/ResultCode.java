/*
 * Turns numeric result codes into named outcomes with readable names; the codes are not
 * contiguous, jumping from 0x05 to 0x0B, 0x0F and 0xFF.
 */
package com.ellevio.lib.dev.rfid.type;

public enum ResultCode {
	OtherError(0x00, "Other Error"),
	Success(0x01, "Success"),
	Undefined(0x02, "Undefined"),
	MemoryOverrun(0x03, "Memory Overrun"),
	MemoryLocked(0x04, "Memory Locked"),
	Timeout(0x05, "Timeout"),
	InsufficientPower(0x0B, "Insufficient Power"),
	NonSpecificError(0x0F, "None Specific Error"),
	AckHearteat(0xFF, "Ack Hearteat");

	private int code;
	private String name;

	private ResultCode(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Unlisted codes such as 0x06 map to OtherError, the same entry as code 0x00.
	 */
	public static ResultCode valueOf(int code) {
		for (ResultCode type : ResultCode.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return OtherError;
	}
}
