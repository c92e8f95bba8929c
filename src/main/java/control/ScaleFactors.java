package control;

/**
 * The control bar's size as shares: its width of the window's, its height of its width, per
 * orientation.
 */
public class ScaleFactors {
    public double portraitWidth;
    public double portraitHeight;
    public double landscapeWidth;
    public double landscapeHeight;
}
