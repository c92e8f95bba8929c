/*
 * Parses one slot's JSON into its id, format list and flags. Missing optional keys default to off
 * or zero.
 */
package config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ad.sdk.AdFormat;
import state.FeatureFlag;

/**
 * The media's settings for one slot (README, "Ad data").
 */
public class SlotConfig {
    public final String slotId;
    public final List<AdFormat> formats = new ArrayList<>();
    public final boolean allowsRestricted;
    public final boolean realTimeRequest;
    /**
     * The share of loads answered SUPPRESSED, 0 to 1.
     */
    public final double suppressionRate;
    public final FeatureFlag clickThroughCustomTabs;

    public SlotConfig(JSONObject json) throws JSONException {
        // A missing slotId throws JSONException and fails the whole media config.
        slotId = json.getString("slotId");
        JSONArray names = json.getJSONArray("formats");
        for (int i = 0; i < names.length(); i++) {
            // An unknown format name throws IllegalArgumentException from valueOf, not
            // JSONException.
            formats.add(AdFormat.valueOf(names.getString(i)));
        }
        allowsRestricted = json.optBoolean("allowsRestricted");
        realTimeRequest = json.optBoolean("realTime");
        // With the key absent the rate is 0, so no load is suppressed.
        suppressionRate = json.optDouble("suppressionRate", 0);
        // Only a true value enables the flag; absent or false gives DISABLED.
        clickThroughCustomTabs = json.optBoolean("customTabs") ? FeatureFlag.ENABLED : FeatureFlag.DISABLED;
    }
}
