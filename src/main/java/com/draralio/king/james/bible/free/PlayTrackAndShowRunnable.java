/*
 * For an Audio83665 screen, it removes dialog 3 and applies the item's metadata. It then refreshes
 * the track-info views, marks the info as showing and shows dialog 2. Finally it loads HTML for
 * the item's URI.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackAndShowRunnable implements Runnable {
    PlayTrackAndShowRunnable(final Audio83665 player, final AudioItem item, final StreamMetadata metadataCallback) {
        this.player = player;
        this.item = item;
        this.metadataCallback = metadataCallback;
    }

    @Override
    public final void run() {
        player.removeDialog(3);

        // Metadata is applied before the views refresh, so the views read the new values.
        Audio83665.applyTrackMetadata(player, item, metadataCallback);

        Audio83665.updateTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // HTML loading starts only after dialog 2 has been shown.
        Audio83665.loadTrackHtml(player, item.getUri());
    }

    final Audio83665 player;
    final AudioItem item;
    final StreamMetadata metadataCallback;
}
