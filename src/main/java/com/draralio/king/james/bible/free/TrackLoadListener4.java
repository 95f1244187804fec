/*
 * A playback listener for one AudioItem. Loaded metadata goes to onTrackInfoLoaded together with
 * the item. Errors with code -3 or -1 store the url in lastMetadataHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener4 implements PlaybackListener {
    TrackLoadListener4(final Audio83664 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final StreamMetadata metadata) {
        player.onTrackInfoLoaded(item, metadata);
    }

    @Override
    public final void onError(final String url, final int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                player.lastMetadataHtml = url;
                break;
            // Any other error code changes nothing.
            default:
                break;
        }
    }

    final Audio83664 player;
    final AudioItem item;
}
