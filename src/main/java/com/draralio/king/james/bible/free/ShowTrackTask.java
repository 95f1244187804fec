/*
 * Closes dialog 3 and applies the item's stream metadata, then resets the fields and raises
 * showingTrackInfo. It opens dialog 2 and only then marks the item's uri as loaded.
 */
package com.draralio.king.james.bible.free;

final class ShowTrackTask implements Runnable {
    final Audio83618 audioActivity;
    final AudioItem item;
    /**
     * The metadata captured when the task was built; it is applied as is when the task runs.
     */
    final StreamMetadata trackResult;

    ShowTrackTask(Audio83618 activity, AudioItem item, StreamMetadata trackResult) {
        audioActivity = activity;
        this.item = item;
        this.trackResult = trackResult;
    }

    @Override
    public final void run() {
        this.audioActivity.removeDialog(3);
        Audio83618.applyTrackMetadata(audioActivity, item, trackResult);
        Audio83618.resetTrackInfoFields(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        Audio83618.markTrackLoaded(audioActivity, item.getUri());
    }
}
