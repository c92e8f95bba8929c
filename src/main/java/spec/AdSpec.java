package spec;

import image.ImageLoader;
import model.AdInfo;

/**
 * What a player plays: the ad's creative and the loader for its image.
 */
public class AdSpec {
    public final AdInfo creative;
    public final ImageLoader imageLoader;

    public AdSpec(AdInfo creative, ImageLoader imageLoader) {
        this.creative = creative;
        this.imageLoader = imageLoader;
    }
}
