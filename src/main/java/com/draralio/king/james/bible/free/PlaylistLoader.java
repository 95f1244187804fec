package com.draralio.king.james.bible.free;

/**
 * The audio cache index as AudioCacheService and AudioCacheMap offer it: per track URL, the cached
 * file, its size, state and whether it has been downloaded.
 */
public interface PlaylistLoader {
    String getFilePath(String key);
    String getTargetPath(String key);
    String getCacheKey(String key);
    boolean contains(String key);
    boolean isCached(String key);
    CacheState getStatus(String key);
    CacheItem getCacheItem(String key);
    String getCacheFolder();
    /**
     * ServiceCacheListener is the listener shown here; it turns each state change it receives into
     * a STATUS_CHANGE broadcast.
     */
    void setListener(CacheListener listener);
    void setSize(String key, int size);
    void setSizeAndStatus(String key, int size, CacheState status);
    void setStatus(String key, CacheState status);
    void setPath(String key, String path);
    void setExists(String key, boolean exists);
}
