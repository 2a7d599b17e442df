package com.zebra.rfid.api3;

/**
 * Match range of an RSSI range filter
 */
public enum MATCH_RANGE {
}
