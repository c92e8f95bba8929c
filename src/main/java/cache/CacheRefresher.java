/*
 * Posts a refresh to the IO thread's handler, reads the cache document through the shared JSON
 * check, downloads each ad's image and swaps in the new cache state only at the end; each error
 * goes to the ad loader's selector.
 */
package cache;

import android.net.Uri;

import com.five_corp.ad.internal.exception.AdException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import ad.sdk.SdkEnvironment;
import app.requests.OmidJsLibRequest;
import base.AdRequestTask;
import common.ErrorCause;
import common.ErrorCode;
import model.AdInfo;
import threading.IoThreadProvider;
import util.NetResult;

/**
 * Fills the cache on the IO thread: GETs the cache document from https://ad.adserver.example/cache,
 * downloads the ads' images, queues their OMID JS libraries and then publishes the new state.
 * A failure is kept as the selector's last error.
 */
public class CacheRefresher {
    public final SdkEnvironment env;

    public CacheRefresher(SdkEnvironment env) {
        this.env = env;
    }

    /**
     * Returns at once because the work runs later on the IO handler, so two calls queue two
     * fetches.
     */
    public void refresh() {
        IoThreadProvider.getInstance().getHandler().post(this::fetch);
    }

    private void fetch() {
        HashMap<String, String> map = new HashMap<>();
        env.queryBuilder.addCommonParams(map);
        String url = env.queryBuilder.buildUrl(new Uri.Builder().scheme("https").authority("ad.adserver.example"), "cache", map);
        NetResult<JSONObject> json = AdRequestTask.readJson(env.http.get(url));
        // A failed request or parse leaves the previous cache state in place.
        if (!json.success) {
            env.adLoader.selector.lastError.set(json.error);
            return;
        }
        CacheState state;
        try {
            state = CacheState.parse(json.value, System.currentTimeMillis());
        } catch (JSONException | AdException e) {
            env.adLoader.selector.lastError.set(new ErrorCause(ErrorCode.AD_DATA_INVALID, e));
            return;
        }
        for (AdInfo ad : state.inventory.ads) {
            // An image failure is recorded but stops neither the loop nor the publish, and a later
            // failure replaces an earlier one.
            NetResult<byte[]> image = ad.image == null ? null : env.assetLoader.fetch(ad.image);
            if (image != null && !image.success) {
                env.adLoader.selector.lastError.set(image.error);
            }
            if (ad.omidJs != null) {
                env.beaconSender.beaconQueue.enqueue(new OmidJsLibRequest(ad.omidJs, env.http, env.omid, env.logger));
            }
        }
        // Published after the image loop, so AdInventory.resolve finds downloaded images already
        // stored when selection reads this state.
        env.cacheStore.set(state);
    }
}
