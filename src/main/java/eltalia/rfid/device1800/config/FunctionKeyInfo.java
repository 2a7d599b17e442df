package eltalia.rfid.device1800.config;

/**
 * A key (index 0 for F1, 1 for the others) and the function assigned to it.
 */
public class FunctionKeyInfo {
    public int Index;
    public KeyFunction Launch = KeyFunction.Default;
}
