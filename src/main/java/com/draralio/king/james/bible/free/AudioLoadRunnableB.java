/*
 * On the Audio83638 screen, swaps dialog 3 for dialog 2 holding the item's stream metadata, then
 * calls hasNewHtml with the item's URI.
 */
package com.draralio.king.james.bible.free;

final class AudioLoadRunnableB implements Runnable {
    final Audio83638 activity;
    final AudioItem item;
    final StreamMetadata info;

    AudioLoadRunnableB(Audio83638 audio83638, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio83638;
        this.item = audioItem;
        this.info = streamMetadata;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.showTrackMetadata(this.item, this.info);
        // The scroll offset is zeroed before showDialog(2), so anything reading it while the
        // dialog is built sees 0 rather than an older offset.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.hasNewHtml(this.item.getUri());
    }
}
