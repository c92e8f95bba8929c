package ui;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Placeholder icons of the playback controls: one solid square each, told apart by colour; the
 * large ones (tablets) are twice the size.
 */
public final class PlaybackIcons {
    public static final Bitmap pauseLarge = icon(96, Color.BLUE);
    public static final Bitmap playLarge = icon(96, Color.GREEN);
    public static final Bitmap muteLarge = icon(96, Color.GRAY);
    public static final Bitmap soundOnLarge = icon(96, Color.WHITE);
    public static final Bitmap soundOffLarge = icon(96, Color.RED);
    public static final Bitmap mute = icon(48, Color.GRAY);
    public static final Bitmap soundOn = icon(48, Color.WHITE);
    public static final Bitmap soundOff = icon(48, Color.RED);

    private PlaybackIcons() {}

    private static Bitmap icon(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
