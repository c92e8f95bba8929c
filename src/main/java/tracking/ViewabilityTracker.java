package tracking;

import beacon.ViewabilityCondition;

/**
 * The in-view time of one ad against one condition; fires once.
 */
public class ViewabilityTracker {
    public final ViewabilityCondition condition;
    public final TrackerListener listener;
    public boolean fired;
    public boolean inView;
    public long lastUpdate;
    public long accumulatedMillis;

    public ViewabilityTracker(ViewabilityCondition condition, TrackerListener listener) {
        this.condition = condition;
        this.listener = listener;
    }

    /**
     * The condition is met after inViewMillis in view: its trackers are sent.
     */
    public void fire(long inViewMillis) {
        fired = true;
        listener.notifyTrackers(condition.event);
    }
}
