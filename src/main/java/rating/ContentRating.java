package rating;

/**
 * Content rating of the app; UNSPECIFIED (0) is AdConfig's default.
 */
public enum ContentRating {
    UNSPECIFIED(0),
    TEEN(2);

    public final int value;

    ContentRating(int value) {
        this.value = value;
    }
}
