/*
 * Pairs each transmission delay setting with its code, 0x00 to 0x07, and maps a code back to its
 * constant.
 */
package eltalia.rfid.device1800.config;

public enum TransmissionDelay {
    Delay_0(0x00),
    Delay_250ms(0x01),
    Delay_500ms(0x02),
    Delay_1sec(0x03),
    Delay_2sec(0x04),
    Delay_3sec(0x05),
    Delay_5sec(0x06),
    Delay_8sec(0x07);

    private final int value;

    /*
     * Contructor with argument
     */
    private TransmissionDelay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Takes an int, so it overloads rather than hides the enum's built-in valueOf(String).
     */
    public static TransmissionDelay valueOf(int value) {
        TransmissionDelay delay;

        switch (value) {
            case 0x00:
            // Any code outside 0x00 to 0x07, such as 0x08 or -1, lands here with 0x00 and yields
            // Delay_0 instead of throwing.
            default:
                delay = Delay_0;
                break;

            case 0x01:
                delay = Delay_250ms;
                break;

            case 0x02:
                delay = Delay_500ms;
                break;

            case 0x03:
                delay = Delay_1sec;
                break;

            case 0x04:
                delay = Delay_2sec;
                break;

            case 0x05:
                delay = Delay_3sec;
                break;

            case 0x06:
                delay = Delay_5sec;
                break;

            case 0x07:
                delay = Delay_8sec;
                break;
        }

        return delay;
    }
}
