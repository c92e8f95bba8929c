package model;

import com.five_corp.ad.internal.exception.AdException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ad.sdk.CreativeType;
import beacon.Tracker;
import control.ViewConfig;
import format.FormatConfig;

/**
 * One ad as the ad server describes it (the JSON form is in README.md).
 */
public class AdInfo {
    public final String token;
    public final CreativeType adType;
    public final Meta meta;
    public final Long durationMillis;
    /**
     * Epoch milliseconds; Long.MAX_VALUE when the ad does not expire.
     */
    public final long expiresAt;
    public final List<String> excludedSlotIds;
    public final List<String> includedSlotIds;
    public final CampaignId campaignId;
    /**
     * URL of the creative's image.
     */
    public final String image;
    /**
     * The landing page a click opens; null for none.
     */
    public final String clickUrl;
    /**
     * URL of the OMID JS library that measures the ad; null for none.
     */
    public final String omidJs;
    public final List<Tracker> trackers;
    public final List<FormatConfig> formats = new ArrayList<>();
    /**
     * A movie's playback control bar; null shows none.
     */
    public final ViewConfig controls;

    public AdInfo(JSONObject json) throws JSONException, AdException {
        token = json.getString("token");
        adType = CreativeType.fromValue(json.getInt("adType"));
        meta = new Meta(json.getJSONObject("meta"));
        durationMillis = json.has("durationMillis") ? json.getLong("durationMillis") : null;
        expiresAt = json.optLong("expiresAt", Long.MAX_VALUE);
        excludedSlotIds = list(json.optJSONArray("excludedSlotIds"));
        includedSlotIds = list(json.optJSONArray("includedSlotIds"));
        campaignId = new CampaignId(json.optString("campaignId"));
        image = json.optString("image", null);
        clickUrl = json.optString("clickUrl", null);
        omidJs = json.optString("omidJs", null);
        controls = json.has("controls") ? new ViewConfig(json.getJSONObject("controls")) : null;
        JSONArray trackerArray = json.optJSONArray("trackers");
        trackers = trackerArray == null ? null : new ArrayList<Tracker>();
        for (int i = 0; trackerArray != null && i < trackerArray.length(); i++) {
            trackers.add(new Tracker(trackerArray.getJSONObject(i)));
        }
        JSONArray formatArray = json.optJSONArray("formats");
        for (int i = 0; formatArray != null && i < formatArray.length(); i++) {
            formats.add(new FormatConfig(formatArray.getJSONObject(i)));
        }
    }

    /**
     * The ad's format entry for the slot, or null when it has none.
     */
    public static FormatConfig findFormat(AdInfo ad, String slotId) {
        for (FormatConfig format : ad.formats) {
            if (format.slotId.equals(slotId)) {
                return format;
            }
        }
        return null;
    }

    private static List<String> list(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * The advertised app and the creative id.
     */
    public static class Meta {
        public final String appId;
        public final String appVersion;
        public final String creative;

        public Meta(JSONObject json) {
            appId = json.optString("appId");
            appVersion = json.optString("appVersion");
            creative = json.optString("creative");
        }
    }
}
