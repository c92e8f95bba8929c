package ad.sdk;

/**
 * Public error code told to the app; each detailed ErrorCode maps to one.
 */
public enum AdErrorCode {
    NO_AD,
    NETWORK_ERROR,
    INVALID_STATE,
    INTERNAL_ERROR
}
