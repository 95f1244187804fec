/*
 * Swaps dialog 3 for dialog 2: it fills the track info from the item and metadata, resets the
 * scroll to the top and marks the info shown. It then passes the item's URI to isNewBadHtml.
 */
package com.draralio.king.james.bible.free;

final class PlaybackStartRunnable implements Runnable {
    final Audio83636 activity;
    final AudioItem item;
    final StreamMetadata result;

    PlaybackStartRunnable(Audio83636 audio83636, AudioItem audioitem, StreamMetadata info) {
        super();
        activity = audio83636;
        item = audioitem;
        result = info;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, result);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isNewBadHtml(item.getUri());
    }
}
