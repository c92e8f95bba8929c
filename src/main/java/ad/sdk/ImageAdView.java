/*
 * Controller for still-image creatives. load asks the spec's ImageLoader for the creative's image.
 * When the bitmap arrives, it wraps it in a new ImageView, adds that to the container and calls
 * host.onReady; on failure it reports the cause to the host. The playback hooks either do nothing
 * or return fixed values: not ready, not playing, zero position and zero duration. onFrame only
 * passes the current time and the view's scale to the host's viewability tracking.
 */
package ad.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.five_corp.ad.internal.system.FiveLifecycleObserverManager;

import common.ErrorCause;
import image.ImageLoader;
import spec.AdSpec;

public class ImageAdView extends PlayerController {
    public ImageLoader.Listener callback;
    public final ImageLoader imageLoader;
    public ImageView imageView;

    public ImageAdView(
            final Context context,
            final AdSpec adSpec,
            final FiveLifecycleObserverManager lifecycleObserverManager,
            final PlayerEventListener host) {
        super(context, adSpec, lifecycleObserverManager, host);
        this.imageLoader = adSpec.imageLoader;
    }

    /**
     * Stays false even after the image loads; readiness reaches the host only through host.onReady
     * in the listener.
     */
    @Override public boolean isReady() { return false; }

    @Override public boolean isPlaying() { return false; }

    @Override public int getCurrentPosition() { return 0; }

    @Override public void load() {
        // The listener is created once and reused by later load calls, but each successful load
        // still adds another ImageView to the container.
        if (callback == null) {
            callback = new ImageLoader.Listener() {
                @Override public void onLoaded(final Bitmap bitmap) {
                    imageView = new ImageView(context);
                    imageView.setImageBitmap(bitmap);
                    container.addView(imageView, container.layoutParams);
                    host.onReady();
                }

                @Override public void onError(final ErrorCause cause) {
                    host.reportError(cause, 0);
                }
            };
        }
        imageLoader.load(kind.creative.image, callback);
    }

    @Override public void onResume() {
    }

    @Override public void onPause() {
    }

    @Override public void onFrame() {
        // Unlike a movie there is no position to report, so each frame sends only the timestamp
        // and the visible scale.
        final double scale = getScale();
        host.updateViewability(System.currentTimeMillis(), scale);
    }

    @Override public int getDuration() { return 0; }

    @Override
    public void setMuted(final boolean muted) {
    }

    @Override public void onQuestionnaireAnswered(final int questionnaireIndex) { }
    @Override public boolean isBusy() { return false; }

    @Override public void onDestroy() { }
}
