/*
 * Holds the outcome of one sent packet: an error code with no data, or reply data with the Success
 * code; DevPR9200 treats null data as failure.
 */
package com.ellevio.lib.dev.rfid.device.pr9200;

public class PR9200Result {

	private int errorCode;
	private byte[] data;

	public PR9200Result(int errorCode) {
		this.errorCode = errorCode;
		this.data = null;
	}

	public PR9200Result(byte[] data) {
		this.errorCode = PR9200ResultCode.Success.getCode();
		this.data = data;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte[] getData() {
		return data;
	}

}
