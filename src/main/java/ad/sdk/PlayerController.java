package ad.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.five_corp.ad.internal.exception.AdException;
import com.five_corp.ad.internal.system.FiveLifecycleObserverManager;

import common.ErrorCode;
import image.ImageLoader;
import loaded.LoadedAd;
import spec.AdSpec;

/**
 * The view that plays one ad's creative and reports to its host; {@link #create} picks the kind
 * for the creative. Subclasses fill {@link #container} and answer the playback hooks.
 */
public abstract class PlayerController extends FrameLayout {
    public final Context context;
    public final AdSpec kind;
    public final PlayerEventListener host;
    public final Container container;
    public final FiveLifecycleObserverManager lifecycle;

    protected PlayerController(Context context, AdSpec kind, FiveLifecycleObserverManager lifecycle, PlayerEventListener host) {
        super(context);
        this.context = context;
        this.kind = kind;
        this.host = host;
        this.lifecycle = lifecycle;
        this.container = new Container(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        lifecycle.add(this);
    }

    /**
     * The player for the ad's creative type: an {@link ImageAdView} for images, a
     * {@link PlayerEventHandler} for movies.
     *
     * @throws AdException for a creative type without a player
     */
    public static PlayerController create(Context context, SdkEnvironment config, LoadedAd ad, PlayerEventListener host) throws AdException {
        AdSpec spec = new AdSpec(ad.info, new ImageLoader(config.assetLoader));
        if (ad.info.adType == CreativeType.IMAGE) {
            return new ImageAdView(context, spec, config.lifecycle, host);
        }
        if (ad.info.adType == CreativeType.MOVIE) {
            return new PlayerEventHandler(context, spec, config.lifecycle, host);
        }
        throw new AdException(ErrorCode.ENUM_UNKNOWN_CREATIVE_TYPE, ad.info.adType.value);
    }

    public abstract boolean isReady();

    public abstract boolean isPlaying();

    public abstract int getCurrentPosition();

    /**
     * Loads the creative into the container; the host is told when it is ready or failed.
     */
    public abstract void load();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onFrame();

    public abstract int getDuration();

    public abstract void setMuted(boolean muted);

    public abstract void onQuestionnaireAnswered(int questionnaireIndex);

    public abstract boolean isBusy();

    public abstract void onDestroy();

    /**
     * The share of this view on screen, in percent (0 when it is not shown).
     */
    public double getScale() {
        Rect visible = new Rect();
        double area = (double) getWidth() * getHeight();
        if (area <= 0 || !isShown() || !getGlobalVisibleRect(visible)) {
            return 0;
        }
        return 100.0 * visible.width() * visible.height() / area;
    }

    public void setSoundEnabled(boolean enabled) {
        setMuted(!enabled);
    }

    public int getCurrentPositionMillis() {
        return getCurrentPosition();
    }

    /**
     * Plays the creative again from the start; a still creative has nothing to restart.
     */
    public void restart() {
    }

    public void resume() {
        onResume();
    }

    public void onTick() {
        onFrame();
    }

    public void release() {
        lifecycle.remove(this);
        onDestroy();
    }

    /**
     * Holds the creative's view; {@link #layoutParams} fill it, centred.
     */
    public static class Container extends FrameLayout {
        public final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        public Container(Context context) {
            super(context);
        }
    }
}
