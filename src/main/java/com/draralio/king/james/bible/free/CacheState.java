package com.draralio.king.james.bible.free;

/**
 * State of one entry of the audio cache: its download, and its playback when it is the current
 * track.
 */
public enum CacheState {
    /**
     * Sync tasks reset PLAYING or STREAMING to STOPPED on entries not currently playing.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED,
    CANCELLED,
    ERROR
}
