/*
 * For an Audio83664 screen, it removes dialog 3 and applies the item and metadata through
 * applyTrackInfo. It then resets the scroll to zero, marks the info as showing, shows dialog 2,
 * and passes the item's URI to hasNewHtml.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackRunnable implements Runnable {
    PlayTrackRunnable(final Audio83664 player, final AudioItem item, final StreamMetadata metadataCallback) {
        this.player = player;
        this.item = item;
        this.metadataCallback = metadataCallback;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        player.applyTrackInfo(item, metadataCallback);

        // The scroll resets before dialog 2 opens, so the new info starts at its top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        // The boolean result of hasNewHtml is not used here.
        player.hasNewHtml(item.getUri());
    }

    final Audio83664 player;
    final AudioItem item;
    final StreamMetadata metadataCallback;
}
