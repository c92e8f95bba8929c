/*
 * The two orientations screen info reports.
 */
package common;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE
}
