package ad.sdk;

/**
 * Viewer gender flag of {@link AdConfig}; UNSPECIFIED (0) is what AdConfig reports when unset.
 */
public enum MoviePlayer {
    UNSPECIFIED(0),
    MALE(1),
    FEMALE(2);

    public final int value;

    MoviePlayer(int value) {
        this.value = value;
    }
}
