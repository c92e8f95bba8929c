package config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The media's settings: its slots, how long the cache stays fresh and whether ready beacons are
 * sent.
 */
public class MediaConfig {
    public final List<SlotConfig> slotConfigs = new ArrayList<>();
    public final long refreshIntervalMillis;
    public final boolean readyBeaconEnabled;

    public MediaConfig(JSONObject json) throws JSONException {
        JSONArray slots = json.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            slotConfigs.add(new SlotConfig(slots.getJSONObject(i)));
        }
        refreshIntervalMillis = json.optLong("refreshIntervalMillis", 1_800_000L);
        readyBeaconEnabled = json.optBoolean("readyBeacon");
    }
}
