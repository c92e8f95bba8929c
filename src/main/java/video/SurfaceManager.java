package video;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import media.PreparedMedia;

/**
 * The view a movie is drawn into, hidden until the first frame is there, and the thread the video
 * renderer runs on.
 */
public class SurfaceManager {
    public final HandlerThread worker = new HandlerThread("movie-video");
    public final TextureView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SurfaceManager(Context context) {
        worker.start();
        view = new TextureView(context);
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * The media's first frame is drawn: its view is shown (from any thread).
     */
    public void attach(PreparedMedia media) {
        main.post(() -> view.setVisibility(View.VISIBLE));
    }
}
