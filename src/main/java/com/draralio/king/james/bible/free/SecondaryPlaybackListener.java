/*
 * Passes loaded stream metadata for its item to the static Audio83618.showTrackInfo. On error it
 * keeps the url in lastPageHtml only for extra codes -3 and -1, and ignores every other code.
 */
package com.draralio.king.james.bible.free;

final class SecondaryPlaybackListener implements PlaybackListener {
    final Audio83618 audioActivity;
    /**
     * Fixed at construction; every metadata callback is shown against this item.
     */
    final AudioItem item;

    SecondaryPlaybackListener(Audio83618 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata) {
        Audio83618.showTrackInfo(audioActivity, item, metadata);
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
