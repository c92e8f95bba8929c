/*
 * Fires a VAST tracking beacon by GET to a ready-made URL; only a successful call with status 200
 * counts as done.
 */
package app.requests;

import java.net.HttpURLConnection;

import http.HttpClient;
import http.HttpResponse;
import util.NetResult;

public class VastBeaconRequest extends Request {

    public final String url;

    public final HttpClient httpClient;

    public VastBeaconRequest(String url, HttpClient httpClient) {
        super(RequestType.VastBeaconRequest);

        this.url = url;
        this.httpClient = httpClient;
    }

    @Override
    public boolean execute() throws Exception {
        NetResult<HttpResponse> res = httpClient.get(url);

        return res.success && res.value.statusCode == HttpURLConnection.HTTP_OK;
    }
}
