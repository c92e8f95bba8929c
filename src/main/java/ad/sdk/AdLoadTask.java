package ad.sdk;

import android.net.Uri;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;

import app.requests.OmidJsLibRequest;
import app.requests.Request;
import common.AdStorage;
import core.RequestParams;
import http.HttpClient;
import http.HttpResponse;
import model.AdInfo;
import omid.OmidLibraryStore;
import spec.AdRequest;
import util.NetResult;

/**
 * Fetches the ad for the request (GET https://ad.adserver.example/ad), keeps it in the storage
 * and tells the callbacks; the OMID JS library the ad names is queued for download. Anything but
 * status 200 is retried by the worker; ad data that cannot be read gives up.
 */
public class AdLoadTask extends Request {
    public final AdRequest adRequest;
    public final RequestParams params;
    public final OmidLibraryStore omidStore;
    public final AdCallbacks callbacks;
    public final HttpClient httpClient;
    public final AdStorage adStorage;
    public final Logger logger;

    public AdLoadTask(AdRequest adRequest, RequestParams params, OmidLibraryStore omidStore, AdCallbacks callbacks,
                      HttpClient httpClient, AdStorage adStorage, Logger logger, AdLoader loader) {
        super(RequestType.AdRequest, loader);
        this.adRequest = adRequest;
        this.params = params;
        this.omidStore = omidStore;
        this.callbacks = callbacks;
        this.httpClient = httpClient;
        this.adStorage = adStorage;
        this.logger = logger;
    }

    @Override
    public boolean execute() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        params.addCommonParams(map);
        map.put("s", adRequest.slotId);
        String url = params.buildUrl(new Uri.Builder().scheme("https").authority("ad.adserver.example"), "ad", map);

        NetResult<HttpResponse> res = httpClient.get(url);
        if (!res.success || res.value.statusCode != HttpURLConnection.HTTP_OK) {
            return false;
        }
        JSONObject json = new JSONObject(res.value.bodyText());
        AdInfo ad = new AdInfo(json);
        adStorage.ads.put(adRequest.slotId, ad);
        String omidJs = json.optString("omidJs", null);
        if (omidJs != null) {
            token.taskRunner.enqueue(new OmidJsLibRequest(omidJs, httpClient, omidStore, logger));
        }
        callbacks.onAdLoaded(ad);
        return true;
    }
}
