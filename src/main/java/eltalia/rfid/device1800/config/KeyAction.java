package eltalia.rfid.device1800.config;

/**
 * Key actions that send a key action string, codes 0 to 8.
 */
public enum KeyAction {
    None,
    TriggerDown,
    TriggerUp,
    F1Down,
    F1Up,
    F2Down,
    F2Up,
    TriggerF1Down,
    TriggerF2Down
}
