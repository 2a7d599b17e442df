package eltalia.rfid.device1800.config;

/**
 * HID keyboard settings. A new instance holds the values of an all-zero reply.
 */
public class HID {
    public HIDKeyboardType KbdType = HIDKeyboardType.PCAT_US;
    public int InterCharDelay;
    public CapsLockState LockState = CapsLockState.Off;
    public boolean IgnoreCaseOnAlphabetsTransmission;
    public KeypadType DigitsTransmissionKeypadType = KeypadType.AlphaNumericKeypad;
    public DigitPosition DigitsPos = DigitPosition.Normal;
    public KeyboardLayout KbdLayout = KeyboardLayout.Normal;
    public HIDCharTransmitMode HidCharTransmitMode = HIDCharTransmitMode.BatchProcessing;
}
