/*
 * Replaces dialog 3 with dialog 2 showing the given item's stream metadata, then starts a
 * track-info fetch keyed by the item's URI.
 */
package com.draralio.king.james.bible.free;

final class AudioLoadRunnableA implements Runnable {
    final Audio83637 activity;
    final AudioItem item;
    final StreamMetadata info;

    AudioLoadRunnableA(Audio83637 audio83637, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio83637;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.postMetadata(this.item, this.info);
        this.activity.updateDisplay();
        // Set to true before showDialog(2); DialogOkListener8 and DialogCancelListener10 are what
        // set it back to false.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.fetchTrackInfo(this.item.getUri());
    }
}
