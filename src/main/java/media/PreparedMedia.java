package media;

import audio.AudioRenderer;
import video.SurfaceRenderer;

/**
 * The media a movie player plays: where it starts, whether it plays with sound and the renderers
 * made for its tracks (null until made, or once released).
 */
public class PreparedMedia {
    public final long offsetUs;
    public volatile boolean soundEnabled;
    public SurfaceRenderer surfaceRenderer;
    public AudioRenderer audioRenderer;

    public PreparedMedia(boolean soundEnabled, long offsetUs) {
        this.soundEnabled = soundEnabled;
        this.offsetUs = offsetUs;
    }
}
