package com.draralio.king.james.bible.free;

/**
 * Receives the tags that AssetInfoTask or StreamInfoTask read, on the main thread.
 */
interface TrackInfoListener4 {
    /** info is null when the track could not be read. */
    void onTrackInfo(TrackInfo info);
}
