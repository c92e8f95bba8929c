package loaded;

import model.AdInfo;
import tracking.PlaybackInfo;

/**
 * An ad loaded into a slot, with its playback record; its monitor guards lastPositionMillis.
 */
public class LoadedAd {
    public final AdInfo info;
    public final AdSlot slot;
    public final PlaybackInfo playbackInfo = new PlaybackInfo();
    public final DisplayState displayState = new DisplayState();
    public boolean videoAdNotAudible;
    public long lastPositionMillis;

    public LoadedAd(AdInfo info, AdSlot slot) {
        this.info = info;
        this.slot = slot;
    }

    public static class DisplayState {
        public boolean showing;
    }
}
