package eltalia.rfid.device1800.config;

/**
 * Thrown when the reader reports an error or a parameter is refused; the message is the text of the
 * error code.
 */
public class ConfiguratorException extends Exception {
    public ConfiguratorException(String message) {
        super(message);
    }
}
