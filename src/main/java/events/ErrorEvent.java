/*
 * Records an error beacon's context, covering both loaded and unloaded ads.
 */
package events;

import common.ErrorCause;
import loaded.AdSlot;
import loaded.LoadedAd;
import model.AdInfo;
import state.AdState;
import tracking.PlaybackInfo;

/**
 * An error to report in an error beacon; without a loaded ad, adInfo and impressionTime are null.
 */
public class ErrorEvent {
    public final AdInfo adInfo;
    public final AdSlot slot;
    public final ErrorCause cause;
    public final AdState state;
    public final PlaybackInfo playbackInfo;
    public final Long impressionTime;
    public final long playTime;

    public ErrorEvent(LoadedAd ad, AdSlot slot, ErrorCause cause, AdState state, long playTime) {
        // A null ad yields a null adInfo.
        this.adInfo = ad == null ? null : ad.info;
        this.slot = slot;
        this.cause = cause;
        this.state = state;
        // A null ad gets a fresh PlaybackInfo, so impression time is read from an empty record.
        this.playbackInfo = ad == null ? new PlaybackInfo() : ad.playbackInfo;
        // Copies the current impression time, so a later change to playbackInfo leaves this field
        // as it was.
        this.impressionTime = playbackInfo.impressionTime;
        this.playTime = playTime;
    }
}
