package com.draralio.king.james.bible.free;

/**
 * One entry of the audio cache index, keyed by the track's URL: where its file goes, its state and
 * whether the file has been downloaded. Only AudioCacheMap changes it.
 */
public final class CacheItem {
    /**
     * One shared instance is returned by empty(); changing its fields changes it for every caller.
     */
    private static final CacheItem EMPTY = new CacheItem("");

    final String key;
    String path = "";
    int size;
    CacheState state = CacheState.NONE;
    boolean exists;

    CacheItem(String key) {
        this.key = key;
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    /**
     * True once the file has been downloaded into the cache.
     */
    public boolean isCached() {
        return exists;
    }
}
