package loaded;

import java.util.List;
import java.util.Map;

import base.AdCandidate;
import cache.CacheState;
import config.MediaConfig;
import config.SlotConfig;
import state.AdState;

/**
 * One checked load of a slot: its configs, the cached candidates and, for a real-time request, the
 * device and ad state to send.
 */
public class LoadRequest {
    public final AdSlot slot;
    public final MediaConfig mediaConfig;
    public final SlotConfig slotConfig;
    public final List<AdCandidate> candidates;
    public final Map<String, String> deviceState;
    public final AdState adState;
    public final long timestamp;

    public LoadRequest(AdSlot slot, MediaConfig mediaConfig, SlotConfig slotConfig, CacheState cache,
                       List<AdCandidate> candidates, Map<String, String> deviceState, AdState adState, long timestamp) {
        this.slot = slot;
        this.mediaConfig = mediaConfig;
        this.slotConfig = slotConfig;
        this.candidates = candidates;
        this.deviceState = deviceState;
        this.adState = adState;
        this.timestamp = timestamp;
    }
}
