/*
 * Reports an error event to the error endpoint. execute gathers common, flag and event-specific
 * query parameters into a map, builds an HTTPS URL from them and POSTs the cause's payload. Only
 * status 200 counts as success, so any other outcome falls under the worker's retry and give-up
 * rules.
 */
package app.requests;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import ad.sdk.Logger;

import model.AdInfo;
import common.ErrorCause;
import common.ErrorCode;
import core.RequestParams;
import events.ErrorEvent;
import http.HttpClient;
import http.HttpResponse;
import util.NetResult;

public class ErrorBeaconRequest extends Request {
    public final ErrorEvent errorEvent;

    public final RequestParams params;

    public final HttpClient httpClient;

    public final Logger logger;

    public ErrorBeaconRequest(ErrorEvent errorEvent, RequestParams params, HttpClient httpClient, Logger logger) {
        super(RequestType.ErrorBeaconRequest);

        this.errorEvent = errorEvent;
        this.params = params;
        this.httpClient = httpClient;
        this.logger = logger;
    }

    @Override
    public boolean execute() throws Exception {
        AdInfo adInfo = errorEvent.adInfo;
        Long impressionTime = errorEvent.impressionTime;

        HashMap<String, String> map = new HashMap<>();
        params.addCommonParams(map);
        params.addFlagParams(map, errorEvent.state);
        map.put("ss", errorEvent.playbackInfo.isStarted() ? "1" : "0");
        ErrorCode detailedCode = errorEvent.cause.errorCode;
        // c carries the code from rootErrorCode() of the cause, while dc carries the code of the
        // head cause itself.
        map.put("c", "" + errorEvent.cause.rootErrorCode().code);
        map.put("dc", "" + detailedCode.code);

        // Codes of the chained causes, comma separated
        ArrayList<Integer> causeCodes = new ArrayList<>();
        // Starts at the cause after the head, so the head's own code appears only in dc, and a
        // chain of length one adds no cause parameter.
        for (ErrorCause next = errorEvent.cause.next; next != null; next = next.next) {
            causeCodes.add(next.errorCode.code);
        }
        // For codes 3, 7 and 9 the value is "3,7,9". The separator is written before every code
        // after the first, so no trailing comma appears.
        if (!causeCodes.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(causeCodes.get(0));
            for (int i = 1; i < causeCodes.size(); i++) {
                buffer.append(",");
                buffer.append(causeCodes.get(i));
            }
            map.put("cause", buffer.toString());
        }

        // Ad fields are optional: an event without ad info still reports play time and, when
        // present, impression time.
        if (adInfo != null) {
            map.put("t", adInfo.token);
            map.put("at", "" + adInfo.adType);
            map.put("a", "" + adInfo.meta.appId);
            map.put("av", "" + adInfo.meta.appVersion);
            map.put("cr", "" + adInfo.meta.creative);
        }
        map.put("pt", "" + errorEvent.playTime);
        if (impressionTime != null) {
            map.put("it", "" + impressionTime);
        }
        if (errorEvent.state.checkEnabled) {
            map.put("chk", "1");
        }

        String url = params.buildUrl(new Uri.Builder().scheme("https").authority("er.adserver.example"), "err", map);

        NetResult<HttpResponse> res = httpClient.request(url, "POST", errorEvent.cause.toPayload(), null);

        return res.success && res.value.statusCode == HttpURLConnection.HTTP_OK;
    }
}
