package beacon;

/**
 * The ad events that third-party tracker URLs listen to; a repeatable event sends its URLs every
 * time, the others each URL once per controller.
 */
public enum TrackerEvent {
    LOADED(false),
    CLICK_BEACON(true),
    CLOSE(false),
    REWIND(true),
    ERROR(false),
    VIEWABLE(false);

    public final boolean repeatable;

    TrackerEvent(boolean repeatable) {
        this.repeatable = repeatable;
    }
}
