/*
 * Lists the one-character command codes of another reader model, each with a readable name that
 * toString returns. valueOf(char) searches the constants in order and returns the first with that
 * code, falling back to Stop when none matches.
 */
package com.ellevio.lib.dev.rfid.device.at900ma;

public enum AT900MACommand {

	SetProperty('x', "Set Property"),
	GetProperty('y', "Get Property"),

	Inventory6bMulti('b', "Inventory 6B Multi"),
	Inventory6bSingle('a', "Inventory 6B Single"),

	Inventory6cMulti('f', "Inventory 6C Multi"),
	Inventory6cSingle('e', "Inventory 6C Single"),
	Inventory6cSelect('d', "Inventory 6C Selection"),

	InventoryRailMulti('R', "Inventory Rail Multi"),
	InventoryAnyMulti('k', "Inventory Any Multi"),
	InventoryAnyExSingle('K', "Inventory Any Ex Single"),

	ReadMemory6c('r', "Read Memory 6C"),
	ReadMemory6b('c', "Read Memory 6B"),

	WriteMemory('w', "Write Memory"),

	Lock('l', "Lock Tag"),

	Stop('3', "Stop Operation");

	private char code;
	private String name;

	private AT900MACommand(char code, String name) {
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

	/**
	 * Overloads, rather than replaces, the enum's built-in valueOf(String); an unknown code such
	 * as 'z' yields Stop.
	 */
	public static AT900MACommand valueOf(char code) {
		for (AT900MACommand command : AT900MACommand.values()) {
			if (command.getCode() == code) {
				return command;
			}
		}
		return Stop;
	}
}
