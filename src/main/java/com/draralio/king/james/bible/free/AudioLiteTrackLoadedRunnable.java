/*
 * Runs once track metadata has arrived: it closes the progress dialog, stores the item and
 * metadata on the activity, sets showingTrackInfo and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class AudioLiteTrackLoadedRunnable implements Runnable
{
    final Audio83641 activity;
    final AudioItem item;
    final StreamMetadata loadedTrack;

    AudioLiteTrackLoadedRunnable(Audio83641 activity, AudioItem item, StreamMetadata metadata)
    {
        this.activity = activity;
        this.item = item;
        this.loadedTrack = metadata;
    }

    public final void run()
    {
        this.activity.removeDialog(Audio83641.PROGRESS_DIALOG_ID);
        this.activity.setTrackInfo(this.item, this.loadedTrack);
        Audio83641.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // The item's URI is passed to hasChanged after the dialog is shown, and its result is
        // discarded.
        this.activity.hasChanged(this.item.getUri());
    }
}
