package com.draralio.king.james.bible.free;

/**
 * Told by the cache index when the state of an entry changes.
 */
public interface CacheListener {
    /**
     * key is the entry's URL, as in the cache index.
     */
    void onStatusChanged(String key, CacheState status);
}
