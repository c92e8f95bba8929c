package beacon;

/**
 * When an ad counts as viewed: at least {@link #threshold} percent on screen for
 * {@link #durationMillis}; then its {@link #event} trackers fire.
 */
public class ViewabilityCondition {
    public final ViewabilityType type;
    public final int threshold;
    public final long durationMillis;
    public final ViewabilityMode mode;
    public final TrackerEvent event;

    public ViewabilityCondition(ViewabilityType type, int threshold, long durationMillis, ViewabilityMode mode, TrackerEvent event) {
        this.type = type;
        this.threshold = threshold;
        this.durationMillis = durationMillis;
        this.mode = mode;
        this.event = event;
    }
}
