package ad.sdk;

/**
 * Counts the stalls of an ad's playback.
 */
public class PlaybackWatcher {
    public int stalls;

    public void onStalled() {
        stalls++;
    }
}
