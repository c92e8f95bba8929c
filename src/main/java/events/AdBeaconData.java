/*
 * Holds the values of one ad beacon. buildAdBeaconUrl turns each field into a query parameter:
 * token, slot id, beacon type, display mode, flags, positions, visible ratio and impression time.
 */
package events;

import java.util.HashMap;
import java.util.Map;

import beacon.BeaconType;
import loaded.AdSlot;
import model.AdInfo;
import state.AdState;
import tracking.DisplayMode;
import tracking.PlaybackInfo;

/**
 * What an ad beacon reports; {@link #extras} are sent as further query parameters.
 */
public class AdBeaconData {
    public final AdInfo adInfo;
    public final AdSlot slot;
    public final BeaconType beaconType;
    public final DisplayMode displayMode;
    public final AdState state;
    public final PlaybackInfo playbackInfo;
    /**
     * Sent as "na", with "1" meaning not audible.
     */
    public final boolean videoAdNotAudible;
    /**
     * Sent as "p", while lastPositionMillis below is sent as "lp".
     */
    public final long positionMillis;
    public final long lastPositionMillis;
    /**
     * Sent as its decimal text under "vr".
     */
    public final double visibleRatio;
    /**
     * This map is neither final nor copied, so entries added after construction still reach the
     * URL. Same-named keys override the standard parameters.
     */
    public Map<String, String> extras = new HashMap<>();

    public AdBeaconData(AdInfo adInfo, AdSlot slot, BeaconType beaconType, DisplayMode displayMode, AdState state,
                        PlaybackInfo playbackInfo, boolean videoAdNotAudible, long positionMillis,
                        long lastPositionMillis, double visibleRatio) {
        this.adInfo = adInfo;
        this.slot = slot;
        this.beaconType = beaconType;
        this.displayMode = displayMode;
        this.state = state;
        this.playbackInfo = playbackInfo;
        this.videoAdNotAudible = videoAdNotAudible;
        this.positionMillis = positionMillis;
        this.lastPositionMillis = lastPositionMillis;
        this.visibleRatio = visibleRatio;
    }
}
