package ad.sdk;

/**
 * Deprecated extra options of {@link AdConfig}; none are defined any more.
 */
public enum Extra {
}
