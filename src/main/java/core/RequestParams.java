/*
 * Collects parameters into a map: common fields from the config, flags from the ad state and
 * beacon fields. Keys are sorted when the URL is built, so insertion order never affects the
 * result. Beacon URLs and escaped queries both go through buildUrl.
 */
package core;

import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import ad.sdk.AdConfig;
import ad.sdk.FiveAd;
import events.AdBeaconData;
import state.AdState;
import state.FeatureFlag;

/**
 * Builds the query parameters and URLs of the SDK's requests from the app's config and the event
 * data. Parameters are written in key order.
 */
public class RequestParams {
    public final AdConfig config;

    public RequestParams(AdConfig config) {
        this.config = config;
    }

    /**
     * App id, SDK and OS version, and the config's flags.
     */
    public void addCommonParams(Map<String, String> map) {
        map.put("aid", String.valueOf(config.appId));
        map.put("sv", FiveAd.getVersion());
        map.put("osv", "" + Build.VERSION.SDK_INT);
        // Writes the numeric value of each enum from the config, not its name.
        map.put("tt", "" + config.getTargetType().value);
        map.put("tg", "" + config.getTargetGender().value);
        map.put("ar", "" + config.getAgeRestriction().value);
        map.put("rt", "" + config.getContentRating().value);
        // Omits the key entirely when test mode is off, rather than sending "0".
        if (config.testMode) {
            map.put("test", "1");
        }
    }

    public void addFlagParams(Map<String, String> map, AdState state) {
        map.put("snd", flag(state.sound));
        map.put("prv", flag(state.privacy));
        map.put("ctct", flag(state.clickThroughCustomTabs));
        map.put("oo", flag(state.optOut));
    }

    private static String flag(FeatureFlag flag) {
        // Anything other than ENABLED, null included, is sent as "0".
        return flag == FeatureFlag.ENABLED ? "1" : "0";
    }

    /**
     * https://bc.adserver.example/bcn with the common, flag and beacon parameters and the extras.
     */
    public String buildAdBeaconUrl(AdBeaconData beacon) {
        HashMap<String, String> map = new HashMap<>();
        addCommonParams(map);
        addFlagParams(map, beacon.state);
        map.put("t", beacon.adInfo.token);
        map.put("s", beacon.slot.slotId);
        map.put("b", beacon.beaconType.name());
        map.put("dm", beacon.displayMode.name());
        map.put("na", beacon.videoAdNotAudible ? "1" : "0");
        map.put("p", "" + beacon.positionMillis);
        map.put("lp", "" + beacon.lastPositionMillis);
        map.put("vr", "" + beacon.visibleRatio);
        // "it" is written only once an impression time is known.
        Long impressionTime = beacon.playbackInfo.impressionTime;
        if (impressionTime != null) {
            map.put("it", "" + impressionTime);
        }
        // Extras go in last, so an extra with the same key as a built-in parameter replaces it.
        map.putAll(beacon.extras);
        return buildUrl(new Uri.Builder().scheme("https").authority("bc.adserver.example"), "bcn", map);
    }

    public String buildUrl(Uri.Builder builder, String path, Map<String, String> map) {
        builder.path(path);
        // The TreeMap copy sorts keys alphabetically, e.g. "aid" precedes "b" and "t".
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * The map as an escaped query ("k1=v1&k2=v2").
     */
    public String getEscapedQuery(Map<String, String> map) {
        // Builds a relative URI with an empty path, then reads back only its encoded query.
        return Uri.parse(buildUrl(new Uri.Builder(), "", map)).getEncodedQuery();
    }
}
