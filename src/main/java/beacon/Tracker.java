package beacon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party URL to GET when its event happens (ad data: {"event": "CLICK_BEACON", "url": …}).
 */
public class Tracker {
    public final TrackerEvent event;
    public final String url;

    public Tracker(JSONObject json) throws JSONException {
        event = TrackerEvent.valueOf(json.getString("event"));
        url = json.getString("url");
    }
}
