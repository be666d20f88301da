package unnamed;

/**
 * Thrown when a settings file can't be read, parsed or written. The message says why.
 */
public class ConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }
}
