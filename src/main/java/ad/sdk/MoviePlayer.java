package ad.sdk;

/**
 * Viewer gender flag of {@link AdConfig}; UNSPECIFIED (0) is what AdConfig reports when unset.
 */
public enum MoviePlayer {
    UNSPECIFIED(0);

    public final int value;

    MoviePlayer(int value) {
        this.value = value;
    }
}
