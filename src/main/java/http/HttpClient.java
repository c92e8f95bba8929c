/*
 * Sends GET and form POST requests, writing the body first and then reading the status and the
 * whole response into memory. A response with any status is wrapped as success; an I/O failure
 * becomes an HTTP_REQUEST_FAILED error cause.
 */
package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import common.ErrorCause;
import common.ErrorCode;
import util.NetResult;

/**
 * HTTP over {@link HttpURLConnection}; every call goes through {@link #request}. Any status is a
 * success with that status; only an I/O failure is a failure.
 */
public class HttpClient {

    public NetResult<HttpResponse> get(String url) {
        return request(url, "GET", null, null);
    }

    /**
     * POSTs the body as a form-encoded query.
     */
    public NetResult<HttpResponse> send(String url, String body) {
        return request(url, "POST", body, Collections.singletonMap("Content-Type", "application/x-www-form-urlencoded"));
    }

    public NetResult<HttpResponse> request(String url, String method, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends as a
            // failure result.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                // Output must be enabled before getOutputStream, and the body must be written
                // before the response code is read.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null.
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // A null stream leaves the body as an empty byte array.
            if (in != null) {
                try (InputStream input = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            // A 404 or 500 status still returns success here, so callers must check statusCode
            // themselves.
            return NetResult.success(new HttpResponse(status, data.toByteArray()));
        } catch (IOException e) {
            return NetResult.failure(new ErrorCause(ErrorCode.HTTP_REQUEST_FAILED, e));
        } finally {
            // Disconnects on every path, including failures, once a connection was opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
