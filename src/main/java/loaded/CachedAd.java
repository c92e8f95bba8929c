package loaded;

import model.AdInfo;

/**
 * An ad whose creative is at hand; {@link #inUse} (guarded by this object's monitor) while a
 * controller shows it.
 */
public class CachedAd {
    public final AdInfo ad;
    public boolean inUse;

    public CachedAd(AdInfo ad) {
        this.ad = ad;
    }
}
