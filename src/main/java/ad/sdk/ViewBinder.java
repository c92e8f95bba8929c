package ad.sdk;

import android.view.Gravity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Puts a player's view into a host view.
 */
public class ViewBinder {
    public final PlayerController player;

    public ViewBinder(PlayerController player) {
        this.player = player;
    }

    /**
     * Adds the player below anything else in the host and starts loading its creative.
     */
    public void bind(AdHostView host) {
        ViewUtils.removeFromParent(player);
        host.addView(player, 0);
        player.load();
    }

    /**
     * The player a reference holds, or null once it is gone.
     */
    public static PlayerController unwrap(WeakReference<PlayerController> source) {
        return source.get();
    }

    public static ViewBinder wrap(PlayerController player) {
        return new ViewBinder(player);
    }

    /**
     * Lays the view over the bottom of the binder's player, if there is one.
     */
    public static void bind(View view, ViewBinder binder) {
        if (binder.player != null) {
            binder.player.addView(view, new PlayerController.LayoutParams(
                    PlayerController.LayoutParams.MATCH_PARENT, PlayerController.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }
}
