package base;

import java.util.List;
import java.util.Map;

import asset.AssetLoader;
import model.AdInfo;
import model.CampaignId;
import model.SlotWeight;

/**
 * The cached ads with the time each campaign becomes available and, per slot, the campaigns'
 * weights (null when no slot has any).
 */
public class AdInventory {
    public final List<AdInfo> ads;
    public final Map<CampaignId, Long> availableFromTimes;
    public final Map<String, List<SlotWeight>> slotWeights;

    public AdInventory(List<AdInfo> ads, Map<CampaignId, Long> availableFromTimes, Map<String, List<SlotWeight>> slotWeights) {
        this.ads = ads;
        this.availableFromTimes = availableFromTimes;
        this.slotWeights = slotWeights;
    }

    /**
     * COMPLETE when the ad's image is stored, else MISSING.
     */
    public static ResolvedAd resolve(AdInfo ad, AssetLoader assetLoader) {
        boolean stored = ad.image != null && assetLoader.get(ad.image) != null;
        return new ResolvedAd(ad, stored ? CacheStatus.COMPLETE : CacheStatus.MISSING);
    }
}
