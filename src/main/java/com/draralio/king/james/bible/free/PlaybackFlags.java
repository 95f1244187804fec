package com.draralio.king.james.bible.free;

/**
 * Fixed switches of the audio cache.
 */
public final class PlaybackFlags {
    /** Tracks may be downloaded into the cache, kept there and deleted from it. */
    private static final boolean CACHE_ENABLED = true;
    /** Entries left QUEUED are queued again for download when the screens refresh the cache. */
    private static final boolean AUTO_DOWNLOAD_ENABLED = true;

    private PlaybackFlags() {
    }

    /**
     * A compile-time constant; changing CACHE_ENABLED switches caching off for every caller.
     */
    public static boolean isEnabled() {
        return CACHE_ENABLED;
    }

    /**
     * Only has effect where the cache is enabled, since it concerns entries in the cache.
     */
    public static boolean isAutoDownloadEnabled() {
        return AUTO_DOWNLOAD_ENABLED;
    }
}
