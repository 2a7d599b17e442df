/*
 * Pairs the multiple and single inventory modes with one-character codes and display names.
 */
package com.ellevio.lib.dev.rfid.type;

/***
 * UHF Inventory Mode Enumeration
 */
public enum InventoryType {
	Multi('0', "Multiple"),
	Single('1', "Single");

	private char code;
	private String name;

	private InventoryType(char code, String name) {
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
	 * Any code other than '0' or '1' falls back to Multi, so callers never get null.
	 */
	public static InventoryType valueOf(char code) {
		for (InventoryType type : InventoryType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Multi;
	}
}
