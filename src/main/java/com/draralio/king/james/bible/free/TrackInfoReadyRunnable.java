/*
 * Shows loaded stream metadata for one item on Audio83619: removes dialog id 3, stores it through
 * setTrackInfo, prepares and shows dialog id 2 with showingTrackInfo set, then passes the item's
 * URI to isNewTrack.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoReadyRunnable implements Runnable {
    final Audio83619 activity;
    final AudioItem item;
    final StreamMetadata trackInfo;

    TrackInfoReadyRunnable(Audio83619 audio83619, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio83619;
        this.item = audioItem;
        this.trackInfo = streamMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.trackInfo);
        Audio83619.prepareTrackDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.isNewTrack(this.item.getUri());
    }
}
