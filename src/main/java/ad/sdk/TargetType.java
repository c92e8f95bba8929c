package ad.sdk;

/**
 * Audience attribute flag; UNSPECIFIED (0) is what AdConfig reports when unset.
 */
public enum TargetType {
    UNSPECIFIED(0);

    public final int value;

    TargetType(int value) {
        this.value = value;
    }
}
