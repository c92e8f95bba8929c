package ad.sdk;

import android.app.Activity;

/**
 * An ad shown in its own activity, with its player and the views that show the position.
 */
public class FullscreenController {
    public Activity activity;
    public PlayerController player;
    public PositionView primaryPositionView;
    public PositionView secondaryPositionView;

    public void dismiss() {
        activity.finish();
    }

    public void onTick() {
        player.onTick();
    }
}
