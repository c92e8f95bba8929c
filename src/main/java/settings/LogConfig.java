package settings;

/**
 * Whether diagnostic logs are sent to the log endpoint.
 */
public class LogConfig {
    public final boolean enabled;

    public LogConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
