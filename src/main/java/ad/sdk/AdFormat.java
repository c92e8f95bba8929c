package ad.sdk;

/**
 * The format of an ad slot; slot configs and the ads' format entries name it.
 */
public enum AdFormat {
    BANNER,
    INTERSTITIAL
}
