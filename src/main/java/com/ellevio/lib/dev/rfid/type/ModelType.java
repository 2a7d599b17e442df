package com.ellevio.lib.dev.rfid.type;

/**
 * Module model: the Japan model has its own power range.
 */
public enum ModelType {
	Normal,
	Japan
}
