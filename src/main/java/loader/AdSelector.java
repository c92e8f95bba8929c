package loader;

import java.util.Random;

import base.AdFilter;
import base.LastErrorHolder;
import loaded.AdStore;

/**
 * What a selection from the cache draws on: the random source, the filter, the store's cache
 * entries and the last error met while filling the cache.
 */
public class AdSelector {
    public final Random random;
    public final AdFilter filter;
    public final AdStore adCache;
    public final LastErrorHolder lastError;

    public AdSelector(Random random, AdFilter filter, AdStore adCache, LastErrorHolder lastError) {
        this.random = random;
        this.filter = filter;
        this.adCache = adCache;
        this.lastError = lastError;
    }
}
