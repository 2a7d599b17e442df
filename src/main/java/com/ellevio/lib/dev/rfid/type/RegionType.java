/*
 * Pairs each UHF region with a one-digit character code from '0' to '8' and a display name.
 */
package com.ellevio.lib.dev.rfid.type;

/***
 * UHF Region Enumeration
 */
public enum RegionType {
	Korea('0', "Korea"),
	Japan('1', "Japan"),
	Euro('2', "Euro"),
	USA('3', "USA"),
	China('4', "China"),
	Tiwan('5', "Tiwan"),
	Brazil('6', "Brazil"),
	Malaysiz('7', "Malaysia"),
	Asia('8', "Asia");

	private char code;
	private String name;

	private RegionType(char code, String name) {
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
	 * Looks the region up by code; an unknown code returns Korea, the entry for '0'.
	 */
	public static RegionType valueOf(char code) {
		for (RegionType type : RegionType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Korea;
	}
}
