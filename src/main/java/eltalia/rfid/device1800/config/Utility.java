package eltalia.rfid.device1800.config;

import java.math.BigInteger;

/**
 * Byte, hex and padding helpers.
 */
class Utility {
    /**
     * The byte as an unsigned value, 0 to 255.
     */
    static int unsignedToBytes(byte b) {
        return b & 0xFF;
    }

    /**
     * Two upper-case hex digits per byte, with no separators: {0x0A, 0xFF} gives "0AFF".
     */
    static String ByteArrayToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * The inverse of ByteArrayToString. An odd number of digits reads as if a 0 stood in front.
     * Throws NumberFormatException on a character that is not a hex digit.
     */
    static byte[] StringToByteArray(String hex) {
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The smallest multiple of 8 that is not below n: 3 gives 8, 8 gives 8, 20 gives 24.
     */
    static int NearestMultiplesOf8(int n) {
        return (n + 7) / 8 * 8;
    }

    /**
     * Pads on the left with c up to width characters; a longer text stays as it is.
     */
    static String PadLeft(String text, int width, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < width; i++) {
            sb.append(c);
        }
        return sb.append(text).toString();
    }

    /**
     * Pads on the right with c up to width characters; a longer text stays as it is.
     */
    static String PadRight(String text, int width, char c) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < width) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The decimal number in text, or null when it is not a 64-bit integer.
     */
    static BigInteger TryParseInt64(String text) {
        try {
            return BigInteger.valueOf(Long.parseLong(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
