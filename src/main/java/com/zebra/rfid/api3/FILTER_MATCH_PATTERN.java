package com.zebra.rfid.api3;

/**
 * Match pattern between the two tag patterns of a post filter
 */
public enum FILTER_MATCH_PATTERN {
	A
}
