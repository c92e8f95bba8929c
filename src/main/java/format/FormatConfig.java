package format;

import android.util.Size;

import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.AdFormat;

/**
 * How an ad is shown in one slot: its format and the size of its view (pixels, -1 to fill the
 * host), or no layout when the ad data gives none.
 */
public class FormatConfig {
    public final String slotId;
    public final AdFormat format;
    public final Size layout;

    public FormatConfig(JSONObject json) throws JSONException {
        slotId = json.getString("slotId");
        format = AdFormat.valueOf(json.getString("format"));
        layout = json.has("width") ? new Size(json.getInt("width"), json.getInt("height")) : null;
    }
}
