/*
 * Lists lock operations, each carrying a numeric code, an action value, a mask value and a display
 * name.
 */
package com.ellevio.lib.dev.rfid.type;

public enum LockType {
    NoChange(0x00, 0, 0, "No Change"),
	Unlock(0x01, 0, 2, "Unlock"),
	Lock(0x02, 2, 2, "Lock"),
	PermaLock(0x03, 3, 3, "Perma Lock");

	private final int code;
	private final int action;
	/**
	 * Unlock and Lock share mask 2 but differ in action (0 versus 2), while NoChange has zero for
	 * both.
	 */
	private final int mask;
	private final String name;

	private LockType(int code, int action, int mask, String name) {
		this.code = code;
		this.action = action;
		this.mask = mask;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public int getAction() {
		return action;
	}

	public int getMask() {
		return mask;
	}

	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Unknown codes return NoChange; for example, valueOf(7) gives NoChange.
	 */
	public static LockType valueOf(int code) {
		for (LockType lock : LockType.values()) {
			if (lock.getCode() == code) {
				return lock;
			}
		}
		return NoChange;
	}
}
