package control;

import java.lang.ref.WeakReference;
import java.util.List;

import ad.sdk.PlayerController;

/**
 * How a playback control bar looks and where it goes: tablet icons, whether the user may seek,
 * the buttons before and after the seek bar (null for none) and the player it overlays.
 */
public class ViewConfig {
    public boolean tablet;
    public boolean seekEnabled;
    public List<ButtonType> startButtons;
    public List<EndButtonType> endButtons;
    public WeakReference<PlayerController> source;
}
