package ad.sdk;

/**
 * Viewer gender flag of {@link AdConfig}; UNSPECIFIED (0) is what AdConfig reports when unset.
 */
public enum TargetGender {
    UNSPECIFIED(0);

    public final int value;

    TargetGender(int value) {
        this.value = value;
    }
}
