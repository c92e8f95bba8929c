/*
 * Whether an ad is shown in its normal layout or full screen.
 */
package tracking;

public enum DisplayMode {
    NORMAL,
    FULL_SCREEN
}
