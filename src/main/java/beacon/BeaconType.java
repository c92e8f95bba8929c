package beacon;

/**
 * The event an ad beacon reports.
 */
public enum BeaconType {
    LOAD,
    READY,
    REDIRECT,
    OPEN_URL,
    QUESTIONNAIRE,
    CLOSE,
    REPLAY,
    STALLED,
    RECOVERED
}
