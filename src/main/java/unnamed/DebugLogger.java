package unnamed;

/**
 * Prints the program's debug lines once one has been built; until then they are silent.
 */
public class DebugLogger {

    private static DebugLogger logger;

    private String name;
    private String prefix;
    private String suffix;

    public DebugLogger(String name, String prefix, String suffix) {
        this.name = name;
        this.prefix = prefix;
        this.suffix = suffix;
        logger = this;
    }

    public static void debug(String line) {
        if (logger != null) {
            System.out.println(logger.prefix + logger.name + ": " + line + logger.suffix);
        }
    }
}
