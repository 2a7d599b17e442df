/*
 * Pairs the supported tag types with one-character codes '0' to '4' and display names.
 */
package com.ellevio.lib.dev.rfid.type;

/***
 * UHF Tag Type Enumeration
 */
public enum TagType {
	Tag6C('0', "ISO18000 6C"),
	Tag6B('1', "ISO18000 6B"),
	TagRail('2', "Rail Type"),
	AnyTag('3', "Any Type"),
	AnyTagEx('4', "Any Type Ex");

	private char code;
	private String name;

	private TagType(char code, String name) {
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
	 * Codes outside '0' to '4' resolve to Tag6C instead of null.
	 */
	public static TagType valueOf(char code) {
		for (TagType type : TagType.values()) {
			if (type.getCode() == code) {
				return type;
			}
		}
		return Tag6C;
	}
}
