package com.ellevio.lib.dev.rfid.type;

/**
 * What the reader is doing. The codes are the module's command characters; the state of a
 * '>A' frame is looked up by the character after 'A'.
 */
public enum ReaderState {
	Stop('3', "Stop"),
	Inventory6bMulti('b', "Inventory 6B Multi"),
	Inventory6bSingle('a', "Inventory 6B Single"),
	Inventory6cMulti('f', "Inventory 6C Multi"),
	Inventory6cSingle('e', "Inventory 6C Single"),
	Inventory6cSelect('d', "Inventory 6C Selection"),
	InventoryRailMulti('R', "Inventory Rail Multi"),
	InventoryAnyMulti('k', "Inventory Any Multi"),
	InventoryAnyExSingle('K', "Inventory Any Ex Single"),
	ReadMemory6b('c', "Read Memory 6B"),
	ReadMemory6c('r', "Read Memory 6C"),
	ReadMemoryRail('\0', "Read Memory Rail"),
	WriteMemory('w', "Write Memory"),
	Lock('l', "Lock Tag");

	private char code;
	private String name;

	private ReaderState(char code, String name) {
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
	 * Unknown codes return Stop, so callers never receive null from this lookup.
	 */
	public static ReaderState valueOf(char code) {
		for (ReaderState state : ReaderState.values()) {
			if (state.getCode() == code) {
				return state;
			}
		}
		return Stop;
	}
}
