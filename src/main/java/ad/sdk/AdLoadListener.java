package ad.sdk;

import common.ErrorCause;
import loaded.LoadedAd;

/**
 * Told the outcome of a load request, on the loader's handler.
 */
public interface AdLoadListener {
    void onAdLoaded(LoadedAd ad);

    void onLoadFailed(ErrorCause error);
}
