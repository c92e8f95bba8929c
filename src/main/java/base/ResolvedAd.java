/*
 * Pairs an ad with how much of its creative the cache holds.
 */
package base;

import model.AdInfo;

public class ResolvedAd {
    public final AdInfo ad;
    public final CacheStatus status;

    public ResolvedAd(AdInfo ad, CacheStatus status) {
        this.ad = ad;
        this.status = status;
    }
}
