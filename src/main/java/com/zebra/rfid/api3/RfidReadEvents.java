package com.zebra.rfid.api3;

/**
 * A read event of the reader
 */
public class RfidReadEvents {

}
