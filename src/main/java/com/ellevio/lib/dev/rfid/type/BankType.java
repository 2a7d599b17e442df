/*
 * Pairs each UHF memory bank with the one-character code it is known by and a display name
 * returned by toString.
 */
package com.ellevio.lib.dev.rfid.type;

/***
 * UHF Memory Bank Enumeration
 */
public enum BankType {
	Reserved('0', "Reserved"),
	EPC('1', "EPC"),
	TID('2', "TID"),
	User('3', "User");

	private char code;
	private String name;

	private BankType(char code, String name) {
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
	 * Searches the entries in order by code; an unknown code such as '9' yields EPC rather than
	 * null or an exception.
	 */
	public static BankType valueOf(char code) {
		for (BankType bank : BankType.values()) {
			if (bank.getCode() == code) {
				return bank;
			}
		}
		return EPC;
	}
}
