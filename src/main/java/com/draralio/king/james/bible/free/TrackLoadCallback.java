/*
 * Forwards metadata loaded for its item to the activity's postTrackInfo, and on error may keep the
 * returned html in lastHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadCallback implements PlaybackListener {
    final Audio83619 activity;
    final AudioItem item;

    TrackLoadCallback(Audio83619 audio83619, AudioItem audioItem) {
        this.activity = audio83619;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        this.activity.postTrackInfo(this.item, metadata);
    }

    @Override
    public final void onError(String html, int reason) {
        // Only reason codes -3 and -1 store the html; any other code leaves lastHtml as it was.
        switch (reason) {
            case -3:
            case -1:
                this.activity.lastHtml = html;
                break;
            default:
                break;
        }
    }
}
