package ad.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import loaded.LoadedAd;

/**
 * The app's view that shows an ad: it holds the player's view, takes taps as clicks and gives the
 * ad {@link #READY_TIMEOUT_MILLIS} from being attached to become ready.
 */
public class AdHostView extends FrameLayout {
    public static final long READY_TIMEOUT_MILLIS = 10_000L;

    public PlayerController player;

    public AdHostView(Context context) {
        super(context);
    }

    /**
     * Takes the ad's player for this host (its {@link ViewBinder} puts it in), with an optional view
     * above it.
     */
    public void attach(PlayerController player, LoadedAd ad, AdController controller, HostCallback callback, View overlay) {
        this.player = player;
        setOnClickListener(callback);
        if (overlay != null) {
            addView(overlay);
        }
        ad.displayState.showing = true;
        controller.deadlineMillis = SystemClock.uptimeMillis() + READY_TIMEOUT_MILLIS;
    }

    /**
     * Sizes the player's view (pixels; -1 fills the host), centred.
     */
    public void applyLayout(Size layout) {
        player.setLayoutParams(new LayoutParams(layout.getWidth(), layout.getHeight(), Gravity.CENTER));
    }
}
