package tracking;

/**
 * Playback record of one loaded ad; the session counts as started once the impression time is set.
 */
public class PlaybackInfo {
    public volatile Long impressionTime;

    public boolean isStarted() {
        return impressionTime != null;
    }
}
