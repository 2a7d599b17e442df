package eltalia.rfid.device1800.config;

/**
 * Manual control flags (system command 0x21) of the vibrator, beeper, LED and keys.
 */
class SystemUserDefine {
    public byte User_Vibrator;
    public byte User_Beeper;
    public byte User_Led;
    public byte User_Button;
}
