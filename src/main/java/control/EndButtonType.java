package control;

/**
 * A button at the end of the playback control bar.
 */
public enum EndButtonType {
    PAUSE_RESUME,
    TOGGLE_SOUND
}
