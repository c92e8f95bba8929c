package loaded;

import config.SlotConfig;
import measurement.MeasurementSession;
import model.AdInfo;
import tracking.PlaybackInfo;

/**
 * An ad loaded into a slot, with its cache entry, slot config, measurement session (null without
 * one) and playback record; its monitor guards lastPositionMillis.
 */
public class LoadedAd {
    public final AdInfo info;
    public final AdSlot slot;
    public final CachedAd cachedAd;
    public final SlotConfig slotConfig;
    public final MeasurementSession measurement;
    public final PlaybackInfo playbackInfo = new PlaybackInfo();
    public final DisplayState displayState = new DisplayState();
    public boolean videoAdNotAudible;
    public long lastPositionMillis;

    public LoadedAd(AdInfo info, AdSlot slot, CachedAd cachedAd, SlotConfig slotConfig, MeasurementSession measurement) {
        this.info = info;
        this.slot = slot;
        this.cachedAd = cachedAd;
        this.slotConfig = slotConfig;
        this.measurement = measurement;
    }

    public static class DisplayState {
        public boolean showing;
    }
}
