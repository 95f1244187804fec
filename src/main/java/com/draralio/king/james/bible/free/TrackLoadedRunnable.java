package com.draralio.king.james.bible.free;

/**
* Runnable run once the loading of a new track is complete. Displays the
* dialog with track metadata.
*/
final class TrackLoadedRunnable implements Runnable {
    /**
     * Must run on the UI thread, because it changes dialogs.
     */
    final Audio83630 activity;
    final AudioItem item;
    final StreamMetadata track;
    
    TrackLoadedRunnable(Audio83630 audio, AudioItem audioItem, StreamMetadata metadata) {
        activity = audio;
        item = audioItem;
        track = metadata;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        // Metadata is applied before the dialog is shown, so the dialog opens with it already
        // filled.
        Audio83630.applyTrackMetadata(activity, item, track);
        Audio83630.prepareDialogState(activity);
        
        activity.infoDialogShown = true;
        activity.showDialog(2);
        
        // Cover art loads after the dialog is shown, using the item's URL.
        Audio83630.loadCoverArt(activity, item.getUri());
    }
}
