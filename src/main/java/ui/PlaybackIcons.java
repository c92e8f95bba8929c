package ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Placeholder icons of the playback controls: one solid square each with its word, told apart by
 * colour, read from the image files beside this class (src/main/resources/ui); the large ones
 * (tablets) are twice the size.
 */
public final class PlaybackIcons {
    public static final Bitmap pauseLarge = icon("pause_large.png");
    public static final Bitmap playLarge = icon("play_large.png");
    public static final Bitmap muteLarge = icon("mute_large.png");
    public static final Bitmap soundOnLarge = icon("sound_on_large.png");
    public static final Bitmap soundOffLarge = icon("sound_off_large.png");
    public static final Bitmap mute = icon("mute.png");
    public static final Bitmap soundOn = icon("sound_on.png");
    public static final Bitmap soundOff = icon("sound_off.png");

    private PlaybackIcons() {}

    private static Bitmap icon(String file) {
        try (InputStream in = PlaybackIcons.class.getResourceAsStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalStateException(file, e);
        }
    }
}
