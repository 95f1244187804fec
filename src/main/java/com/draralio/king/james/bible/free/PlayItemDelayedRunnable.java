/*
 * Runs once stream metadata has arrived. It swaps dialog 3 for dialog 2 after filling Audio83675's
 * track info from item and result. It then resets the scroll to the top, sets showingTrackInfo and
 * passes the item's URI to hasNewHtml.
 */
package com.draralio.king.james.bible.free;

// Runnable to update UI after stream metadata arrives
final class PlayItemDelayedRunnable implements Runnable {

    final Audio83675 player;
    final AudioItem item;
    final StreamMetadata result;

    PlayItemDelayedRunnable(Audio83675 p, AudioItem i, StreamMetadata r) {
        player = p;
        item = i;
        result = r;
    }

    public final void run() {
        player.removeDialog(3);
        player.fillTrackInfo(item, result);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.hasNewHtml(item.getUri());
    }
}
