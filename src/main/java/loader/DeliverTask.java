package loader;

import ad.sdk.AdLoadListener;
import loaded.CachedAd;
import loaded.LoadRequest;
import loaded.LoadedAd;
import measurement.MeasurementSession;

/**
 * Hands the selected ad to the listener as a {@link LoadedAd} of the request's slot, marking its
 * cache entry in use.
 */
public class DeliverTask implements Runnable {
    public final AdLoader requester;
    public final CachedAd cachedAd;
    public final LoadRequest request;
    public final AdLoadListener listener;

    public DeliverTask(AdLoader requester, CachedAd cachedAd, LoadRequest request, AdLoadListener listener) {
        this.requester = requester;
        this.cachedAd = cachedAd;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (cachedAd) {
            cachedAd.inUse = true;
        }
        MeasurementSession measurement = MeasurementSession.create(requester.env, cachedAd.ad);
        listener.onAdLoaded(new LoadedAd(cachedAd.ad, request.slot, cachedAd, request.slotConfig, measurement));
    }
}
