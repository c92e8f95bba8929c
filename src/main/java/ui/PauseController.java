package ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * The play sign over a paused movie; {@link #handler} is the main thread's, where it is shown.
 */
public class PauseController {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ImageView view;

    public PauseController(Context context) {
        view = new ImageView(context);
        view.setImageBitmap(PlaybackIcons.playLarge);
        view.setVisibility(View.GONE);
    }

    public void showPlayIcon() {
        view.setVisibility(View.VISIBLE);
    }
}
