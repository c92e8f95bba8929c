package ad.sdk;

/**
 * Audience attribute flag; UNSPECIFIED (0) is what AdConfig reports when unset.
 */
public enum TargetType {
    UNSPECIFIED(0),
    GENERAL(1),
    CHILD_DIRECTED(2);

    public final int value;

    TargetType(int value) {
        this.value = value;
    }
}
