/*
 * Handles stream metadata for one item on Audio83620: removes dialog id 3, applies the metadata
 * and refreshes the info, shows dialog id 2 with showingTrackInfo set, then calls isNewInfoHtml
 * with the item's URI.
 */
package com.draralio.king.james.bible.free;

final class SecondTrackInfoReadyRunnable implements Runnable {
    final Audio83620 activity;
    final AudioItem item;
    final StreamMetadata trackInfo;

    SecondTrackInfoReadyRunnable(Audio83620 audio83620, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio83620;
        this.item = audioItem;
        this.trackInfo = streamMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.applyStreamMetadata(this.item, this.trackInfo);
        this.activity.refreshTrackInfo();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isNewInfoHtml(this.item.getUri());
    }
}
