package eltalia.rfid.device1800.config;

/**
 * Enumeration of Beep Duration for setting beeper
 */
public enum BeepDuration {
	/**Shortest duration*/
	Shortest(0x00),
	/**Short duration*/
	Short(0x01),
	/**Long duration*/
	Long(0x02),
	/**Longest duration*/
	Longest(0x03);
	
	private final int value;
	private BeepDuration(int value){
	    this.value = value;
	}

	/**
	 * Get BeepDuration value
	 */
	public int getValue(){
		return value;
	}
	
	/**
	 * Get BeepDuration instance from value
	 * @param value
	 * @return BeepDuration
	 */
	public static BeepDuration valueOf(int value) {
        // Overloads the built-in valueOf(String). Values outside 0-3 fall back to Shortest instead
        // of throwing.
        switch(value){
        case 0: return Shortest;
        case 1: return Short;
        case 2: return Long;
        case 3: return Longest;
        default: return Shortest;
        }
  }
}
