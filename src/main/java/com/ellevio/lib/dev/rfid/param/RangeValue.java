package com.ellevio.lib.dev.rfid.param;

/**
 * An inclusive range, such as the power range of a module.
 */
public class RangeValue {
	public int min;
	public int max;

	public RangeValue(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
