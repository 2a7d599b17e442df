package eltalia.rfid.device1800.config;

/**
 * A string of at most 10 characters sent on a key action.
 */
public class KeyActionString {
    public KeyAction action = KeyAction.None;
    public String text = "";
}
