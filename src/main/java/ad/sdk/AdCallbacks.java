package ad.sdk;

import model.AdInfo;

/**
 * Told by {@link AdLoadTask} when an ad has been fetched and stored.
 */
public interface AdCallbacks {
    void onAdLoaded(AdInfo ad);
}
