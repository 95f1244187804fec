package com.draralio.king.james.bible.free;

/**
 * Shows track info from fetched stream metadata and records that this item's info was loaded.
 */
final class ShowTrackTask implements Runnable {
    final AudioActivity2 audioActivity;
    final AudioItem item;
    final StreamMetadata trackResult;

    ShowTrackTask(AudioActivity2 activity, AudioItem item, StreamMetadata trackResult) {
        audioActivity = activity;
        this.item = item;
        this.trackResult = trackResult;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        this.audioActivity.removeDialog(3);
        AudioActivity2.applyTrackMetadata(audioActivity, item, trackResult);
        AudioActivity2.resetTrackInfoFields(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        // The item id is recorded after the dialog is shown.
        AudioActivity2.markTrackLoaded(audioActivity, item.getId());
    }
}
