/*
 * Turns a real-time request's network result into a listener outcome. On success the ad is wrapped
 * and a DeliverTask is posted to the loader's main-thread handler; a failure goes through the
 * loader's fail.
 */
package loader;

import ad.sdk.AdLoadListener;
import loaded.CachedAd;
import loaded.LoadRequest;
import model.AdInfo;
import util.NetResult;

/**
 * Delivers the ad a real-time request got, or reports its failure.
 */
public class AdResponseCallback {
    public final AdLoader requester;
    public final AdLoadListener listener;
    public final LoadRequest request;

    public AdResponseCallback(AdLoader requester, AdLoadListener listener, LoadRequest request) {
        this.requester = requester;
        this.listener = listener;
        this.request = request;
    }

    public void onResponse(NetResult<AdInfo> result) {
        if (result.success) {
            // The ad is wrapped directly, not looked up through AdStore.find.
            requester.handler.post(new DeliverTask(requester, new CachedAd(result.value), request, listener));
        } else {
            requester.fail(result.error, listener);
        }
    }
}
