/*
 * Pairs matching and non-matching mask actions with one-character codes and display names.
 */
package com.ellevio.lib.dev.rfid.type;

/***
 * UHF Mask Action Enumeration
 */
public enum MaskActionType {
	Match('0', "Matching"),
	NonMatch('1', "Non-Matching");

	private char code;
	private String name;

	private MaskActionType(char code, String name) {
		this.code = code;
		this.name = name;
	}

	public char getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Any code other than '0' or '1' resolves to Match, so the result is never null.
	 */
	public static MaskActionType valueOf(char code) {
		for (MaskActionType type : MaskActionType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Match;
	}
}
