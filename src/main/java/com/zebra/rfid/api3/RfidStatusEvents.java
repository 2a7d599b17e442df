package com.zebra.rfid.api3;

/**
 * A status event of the reader
 */
public class RfidStatusEvents {

}
