package ad.sdk;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {
    private ViewUtils() {}

    /**
     * Whether the visible share (percent) reaches the threshold (percent).
     */
    public static boolean meetsThreshold(double visibleRatioPercent, int thresholdPercent) {
        return visibleRatioPercent >= thresholdPercent;
    }

    /**
     * Takes the view out of its parent; does nothing for null or a view without parent.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
