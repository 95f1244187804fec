/*
 * Tied to one audio item, it passes stream metadata for that item to Audio83636.postTrackInfo and
 * records the URL of some errors in lastBadHtml.
 */
package com.draralio.king.james.bible.free;

final class PlayerEventListener2 implements PlaybackListener {
    final Audio83636 activity;
    final AudioItem item;

    PlayerEventListener2(Audio83636 audio83636, AudioItem audioitem) {
        super();
        activity = audio83636;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata info) {
        // info is handed on as received, with no null check here, so postTrackInfo must cope with
        // whatever the player supplies.
        activity.postTrackInfo(item, info);
    }

    /**
     * Only -3 and -1 record the failing URL; other codes are dropped.
     */
    @Override
    public final void onError(String url, int code) {
        switch (code) {
            case -3:
            case -1:
                activity.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}
