package eltalia.rfid.device1800.config;

/**
 * Enumeration of Beep Frequency for setting beeper
 */
public enum BeepFrequency {
	/**8 kilo Hz*/
	Freq_8kHz(0x00),
	/**4 kilo Hz*/
	Freq_4kHz(0x01),
	/**2 kilo Hz*/
	Freq_2kHz(0x02),
	/**1 kilo Hz*/
	Freq_1kHz(0x03);
	
	private final int value;
	private BeepFrequency(int value){
	    this.value = value;
	}
	
	/**
	 * Get BeepFrequency value
	 */
	public int getValue(){
		return value;
	}

	/**
	 * Get BeepFrequency instance from value
	 * @param value
	 * @return BeepFrequency
	 */
	public static BeepFrequency valueOf(int value) {
        // Overloads the built-in valueOf(String). Values outside 0-3 map to Freq_8kHz, the same as
        // 0, instead of throwing.
        switch(value){
        case 0: return Freq_8kHz;
        case 1: return Freq_4kHz;
        case 2: return Freq_2kHz;
        case 3: return Freq_1kHz;
        default: return Freq_8kHz;
        }
  }
}
