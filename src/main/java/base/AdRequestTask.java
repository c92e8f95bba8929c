package base;

import android.net.Uri;

import com.five_corp.ad.internal.exception.AdException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;

import common.ErrorCause;
import common.ErrorCode;
import http.HttpResponse;
import loaded.LoadRequest;
import loader.AdResponseCallback;
import model.AdInfo;
import util.NetResult;

/**
 * The real-time request of a slot: GETs https://ad.adserver.example/ad with the slot, the ad state
 * and the device state, and hands the ad (or the failure) to the callback.
 */
public class AdRequestTask implements Runnable {
    public final BeaconSender sender;
    public final LoadRequest request;
    public final AdResponseCallback callback;

    public AdRequestTask(BeaconSender sender, LoadRequest request, AdResponseCallback callback) {
        this.sender = sender;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        HashMap<String, String> map = new HashMap<>();
        sender.queryBuilder.addCommonParams(map);
        sender.queryBuilder.addFlagParams(map, request.adState);
        map.putAll(request.deviceState);
        map.put("s", request.slot.slotId);
        String url = sender.queryBuilder.buildUrl(new Uri.Builder().scheme("https").authority("ad.adserver.example"), "ad", map);
        NetResult<JSONObject> json = readJson(sender.http.get(url));
        if (!json.success) {
            callback.onResponse(NetResult.<AdInfo>failure(json.error));
            return;
        }
        try {
            callback.onResponse(NetResult.success(new AdInfo(json.value)));
        } catch (JSONException | AdException e) {
            callback.onResponse(NetResult.<AdInfo>failure(new ErrorCause(ErrorCode.AD_DATA_INVALID, e)));
        }
    }

    /**
     * The JSON object an ad server answered; a failure for a network error, a status other than 200
     * or a body that is no JSON object.
     */
    public static NetResult<JSONObject> readJson(NetResult<HttpResponse> res) {
        if (!res.success) {
            return NetResult.failure(res.error);
        }
        if (res.value.statusCode != HttpURLConnection.HTTP_OK) {
            return NetResult.failure(new ErrorCause(ErrorCode.AD_SERVER_ERROR, "status " + res.value.statusCode));
        }
        try {
            return NetResult.success(new JSONObject(String.valueOf(res.value.bodyText())));
        } catch (JSONException e) {
            return NetResult.failure(new ErrorCause(ErrorCode.AD_DATA_INVALID, e));
        }
    }
}
