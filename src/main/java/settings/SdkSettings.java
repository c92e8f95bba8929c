package settings;

/**
 * The SDK's current settings.
 */
public class SdkSettings {
    public final LogConfig logConfig;

    public SdkSettings(LogConfig logConfig) {
        this.logConfig = logConfig;
    }
}
