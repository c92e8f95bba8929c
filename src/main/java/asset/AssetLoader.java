package asset;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.ErrorCause;
import common.ErrorCode;
import http.HttpClient;
import http.HttpResponse;
import util.NetResult;

/**
 * The creatives' assets (images), downloaded once through the SDK's HTTP client and kept in memory
 * by URL.
 */
public class AssetLoader {
    public final HttpClient http;
    private final Map<String, byte[]> assets = new ConcurrentHashMap<>();

    public AssetLoader(HttpClient http) {
        this.http = http;
    }

    /**
     * The stored asset, or null.
     */
    public byte[] get(String url) {
        return assets.get(url);
    }

    /**
     * The asset, downloaded first unless stored; no URL, a status other than 200 or an empty body
     * fails.
     */
    public NetResult<byte[]> fetch(String url) {
        if (url == null) {
            return NetResult.failure(new ErrorCause(ErrorCode.ASSET_UNAVAILABLE, "no asset URL"));
        }
        byte[] asset = assets.get(url);
        if (asset != null) {
            return NetResult.success(asset);
        }
        NetResult<HttpResponse> res = http.get(url);
        if (!res.success) {
            return NetResult.failure(res.error);
        }
        if (res.value.statusCode != HttpURLConnection.HTTP_OK || res.value.body.length == 0) {
            return NetResult.failure(new ErrorCause(ErrorCode.ASSET_UNAVAILABLE, url + ": status " + res.value.statusCode));
        }
        assets.put(url, res.value.body);
        return NetResult.success(res.value.body);
    }
}
