package base;

import ad.sdk.AdFormat;
import format.FormatConfig;
import model.AdInfo;

/**
 * Which ads fit a slot: an ad fits when it has a format entry for the slot in the slot's format.
 */
public class AdFilter {
    public boolean matches(AdInfo ad, String slotId, AdFormat format) {
        FormatConfig config = AdInfo.findFormat(ad, slotId);
        return config != null && config.format == format;
    }

    /**
     * Fits the slot, has its creative stored and has not expired.
     */
    public boolean isDeliverable(AdInfo ad, String slotId, AdFormat format, CacheStatus status, long currentTimeMillis) {
        return matches(ad, slotId, format) && status != CacheStatus.MISSING && ad.expiresAt >= currentTimeMillis;
    }
}
