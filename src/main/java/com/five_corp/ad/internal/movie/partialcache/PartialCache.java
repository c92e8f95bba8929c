package com.five_corp.ad.internal.movie.partialcache;

import java.io.File;

/**
 * The part of a movie cached so far, in one file.
 */
public class PartialCache {
    public final File file;

    public PartialCache(File file) {
        this.file = file;
    }

    /**
     * Drops the cached part.
     */
    public void clear() {
        file.delete();
    }
}
