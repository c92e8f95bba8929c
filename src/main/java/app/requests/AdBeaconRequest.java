/*
 * Sends one ad beacon as an HTTP GET to a URL built from the beacon data. The worker treats a
 * false result as a failed attempt and retries it with backoff.
 */
package app.requests;

import java.net.HttpURLConnection;

import core.RequestParams;
import events.AdBeaconData;
import http.HttpClient;
import http.HttpResponse;
import util.NetResult;

public class AdBeaconRequest extends Request {

    public final AdBeaconData adBeacon;

    public final RequestParams params;

    public final HttpClient httpClient;

    public AdBeaconRequest(AdBeaconData adBeacon, RequestParams params, HttpClient httpClient) {
        super(RequestType.AdBeaconRequest);
        this.adBeacon = adBeacon;
        this.params = params;
        this.httpClient = httpClient;
    }

    @Override
    public boolean execute() throws Exception {
        String url = params.buildAdBeaconUrl(adBeacon);

        NetResult<HttpResponse> res = httpClient.get(url);

        // Only a successful call with status exactly 200 counts; any other status, including other
        // 2xx codes, returns false.
        return res.success && res.value.statusCode == HttpURLConnection.HTTP_OK;
    }
}
