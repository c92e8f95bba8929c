/*
 * Reports orientation, pixel size and density for a context, reading the resources afresh on every
 * call.
 */
package common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen a context shows on: orientation, size in pixels and density.
 */
public class ScreenInfo {
    public final Context context;

    public ScreenInfo(Context context) {
        this.context = context;
    }

    public Orientation getOrientation() {
        // Any value other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public int getWidth() {
        return metrics().widthPixels;
    }

    public int getHeight() {
        return metrics().heightPixels;
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25, which becomes 26.
        return Math.round(dp * metrics().density);
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }
}
