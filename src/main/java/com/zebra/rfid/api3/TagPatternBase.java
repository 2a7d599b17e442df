package com.zebra.rfid.api3;

/**
 * Tag pattern attributes of a post filter
 */
public class TagPatternBase {

}
