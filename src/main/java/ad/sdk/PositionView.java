package ad.sdk;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows a playback position as minutes and seconds.
 */
public class PositionView extends TextView {
    public PositionView(Context context) {
        super(context);
    }

    public void setPosition(int positionMillis) {
        int seconds = positionMillis / 1000;
        setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
