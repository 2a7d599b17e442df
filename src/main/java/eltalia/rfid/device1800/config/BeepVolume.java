package eltalia.rfid.device1800.config;

/**
 * Enumeration of Beep Volume for setting beeper
 */
public enum BeepVolume{
	/**Mute*/
	Mute(0x00),
	/**Low*/
	Low(0x01),
	/**Medium*/
	Medium(0x02),
	/**High*/
	High(0x03);

	private final int value;
	private BeepVolume(int value){
	    this.value = value;
	}
	
	/**
	 * Get BeepVolume value
	 */
	public int getValue(){
		return value;
	}

	/**
	 * Get BeepVolume instance from value
	 * @param value
	 * @return BeepVolume
	 */
	public static BeepVolume valueOf(int value) {
        // Values outside 0-3 read as Mute, indistinguishable from a real 0. This overload never
        // throws.
        switch(value){
        case 0: return Mute;
        case 1: return Low;
        case 2: return Medium;
        case 3: return High;
        default: return Mute;
        }
  }
}
