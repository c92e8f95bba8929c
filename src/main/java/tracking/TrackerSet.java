package tracking;

import java.util.ArrayList;
import java.util.List;

import beacon.Tracker;
import beacon.ViewabilityCondition;
import model.AdInfo;

/**
 * The viewability trackers of one loaded ad: one per SDK condition whose event the ad has tracker
 * URLs for.
 */
public class TrackerSet {
    public final List<ViewabilityTracker> trackers = new ArrayList<>();

    public TrackerSet(AdInfo ad, List<ViewabilityCondition> conditions, TrackerListener listener) {
        for (ViewabilityCondition condition : conditions) {
            if (ad.trackers != null && hasEvent(ad.trackers, condition)) {
                trackers.add(new ViewabilityTracker(condition, listener));
            }
        }
    }

    private static boolean hasEvent(List<Tracker> adTrackers, ViewabilityCondition condition) {
        for (Tracker tracker : adTrackers) {
            if (tracker.event == condition.event) {
                return true;
            }
        }
        return false;
    }
}
