package control;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ad.sdk.PlayerController;

/**
 * How a playback control bar looks and where it goes: tablet icons, whether the user may seek,
 * the buttons before and after the seek bar (null for none) and the player it overlays.
 */
public class ViewConfig {
    public boolean tablet;
    public boolean seekEnabled;
    public List<ButtonType> startButtons;
    public List<EndButtonType> endButtons;
    public WeakReference<PlayerController> source;

    /**
     * An ad's {@code controls} (README.md); tablet and source are set where the bar is shown.
     */
    public ViewConfig(JSONObject json) throws JSONException {
        seekEnabled = json.optBoolean("seekEnabled");
        startButtons = buttons(json.optJSONArray("startButtons"), ButtonType.class);
        endButtons = buttons(json.optJSONArray("endButtons"), EndButtonType.class);
    }

    private static <T extends Enum<T>> List<T> buttons(JSONArray names, Class<T> type) throws JSONException {
        if (names == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            list.add(Enum.valueOf(type, names.getString(i)));
        }
        return list;
    }
}
