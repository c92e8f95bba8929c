package loaded;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import asset.AssetLoader;
import cache.CacheStore;
import model.AdInfo;

/**
 * The cached ads: the cache document, the creatives' assets and one {@link CachedAd} per ad whose
 * image is stored.
 */
public class AdStore {
    public final Context context;
    public final CacheStore cache;
    public final AssetLoader assetLoader;
    public final Map<String, CachedAd> cachedAds = new ConcurrentHashMap<>();

    public AdStore(Context context, CacheStore cache, AssetLoader assetLoader) {
        this.context = context;
        this.cache = cache;
        this.assetLoader = assetLoader;
    }

    /**
     * The cache entry of the ad, or null when its image is not stored.
     */
    public CachedAd find(AdInfo ad) {
        if (ad.image == null || assetLoader.get(ad.image) == null) {
            return null;
        }
        return cachedAds.compute(ad.token, (token, cached) -> cached != null && cached.ad == ad ? cached : new CachedAd(ad));
    }

    /**
     * The screen size in pixels, as real-time requests send it ("dw", "dh").
     */
    public Map<String, String> deviceState() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Map<String, String> state = new HashMap<>();
        state.put("dw", "" + metrics.widthPixels);
        state.put("dh", "" + metrics.heightPixels);
        return state;
    }
}
