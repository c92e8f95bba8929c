/*
 * Both collections are thread-safe, so requests made on worker threads can be recorded while a
 * test adds answers or reads calls. Tests chain answer calls to set responses, then read calls as
 * method, URL and body in arrival order.
 */
package http;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import util.NetResult;

/** Test client: records each request and answers from the test's input, by URL prefix (else 200, no body). */
public class FakeHttpClient extends HttpClient {
    public final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keys are URL prefixes; each value holds the status as text and the body.
     */
    public final Map<String, String[]> answers = new ConcurrentHashMap<>();

    public FakeHttpClient answer(String urlPrefix, int status, String body) {
        // A later answer for the same prefix replaces the earlier one.
        answers.put(urlPrefix, new String[] {"" + status, body});
        return this;
    }

    @Override
    public NetResult<HttpResponse> request(String url, String method, String body, Map<String, String> headers) {
        calls.add(new String[] {method, url, body});
        String[] answer = {"200", ""};
        // When several prefixes match, the answer comes from the last matching entry in the map's
        // iteration order.
        for (Map.Entry<String, String[]> entry : answers.entrySet()) {
            if (url.startsWith(entry.getKey())) {
                answer = entry.getValue();
            }
        }
        // The status text is parsed back to an int and the body is encoded as UTF-8; with no
        // matching prefix, this gives 200 with an empty body.
        return NetResult.success(new HttpResponse(Integer.parseInt(answer[0]), answer[1].getBytes(StandardCharsets.UTF_8)));
    }
}
