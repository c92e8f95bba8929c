package control;

/**
 * A button at the start of the playback control bar.
 */
public enum ButtonType {
    PAUSE_RESUME,
    TOGGLE_SOUND
}
