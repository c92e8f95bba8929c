package ad.sdk;

import movie.partialcache.player.MoviePlayer;

/**
 * What a {@link PlaybackControlView} drives: a movie ad's player ({@link #controller}), its
 * playback ({@link #session}), and whether it plays muted until the user unmutes it.
 */
public class PlaybackHost {
    public final PlayerEventHandler controller;
    public final MoviePlayer session;
    private boolean muted;

    public PlaybackHost(PlayerEventHandler controller, boolean muted) {
        this.controller = controller;
        this.session = controller.player;
        this.muted = muted;
    }

    public int getDuration() {
        return controller.getDuration();
    }

    public int getPosition() {
        return controller.getCurrentPositionMillis();
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * Ends the muted start: the sound is on.
     */
    public void unmute() {
        muted = false;
        controller.setSoundEnabled(true);
    }
}
