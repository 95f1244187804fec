package com.draralio.king.james.bible.free;

/**
 * Closes Audio83617's progress dialog and opens the track info dialog filled from the item and
 * its stream metadata.
 */
final class Audio83617TrackInfoReadyRunnable implements Runnable {
    final Audio83617 audioActivity;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio83617TrackInfoReadyRunnable(Audio83617 activity, AudioItem item, StreamMetadata metadata) {
        audioActivity = activity;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, so it is rebuilt on its next use. The info fields and the
        // showing flag are set before showDialog(2).
        audioActivity.removeDialog(3);
        audioActivity.showTrackInfo(item, metadata);
        Audio83617.resetTrackInfoFields(audioActivity);
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
        audioActivity.isDifferentFromLastHtml(item.getUri());
    }
}
