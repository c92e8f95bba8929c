package tracking;

import beacon.TrackerEvent;

/**
 * Sends the trackers of an event that happened.
 */
public interface TrackerListener {
    void notifyTrackers(TrackerEvent event);
}
