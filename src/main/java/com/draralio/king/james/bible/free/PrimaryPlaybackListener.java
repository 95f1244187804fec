/*
 * Forwards loaded stream metadata for its item to postTrackInfo. On error it records the url in
 * lastPageHtml only for extra codes -3 and -1; all other codes are ignored.
 */
package com.draralio.king.james.bible.free;

final class PrimaryPlaybackListener implements PlaybackListener {
    final Audio83617 audioActivity;
    /**
     * Fixed at construction; metadata is always posted against this item.
     */
    final AudioItem item;

    PrimaryPlaybackListener(Audio83617 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        audioActivity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int extra) {
        switch (extra) {
            case -3:
            case -1:
                audioActivity.lastPageHtml = url;
                break;
            default:
                break;
        }
    }
}
