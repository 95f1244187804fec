package com.draralio.king.james.bible.free;

/**
 * Shows the info dialog using only the AudioItem's title and description; every other field is
 * left empty.
 */
final class AltDeferredTrackLoader implements Runnable {
    final Audio83630 activity;
    final AudioItem item;
    
    AltDeferredTrackLoader(Audio83630 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }
    
    @Override
    public final void run() {
        // Ensure any in-progress loading dialog is dismissed
        activity.removeDialog(3);
        // Clear stale info and reset state for the newly selected item
        Audio83630.clearTrackInfo(activity);
        // Track state is reset before the fields are filled here, the opposite order to the
        // loaded-info callback.
        Audio83630.resetTrackState(activity);
        // Fill the dialog fields from the AudioItem alone
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = "";
        activity.trackDescription = item.getDescription();

        // Show the track info dialog
        Audio83630.prepareDialogState(activity);
        // The flag is set before showDialog so the dialog callbacks can clear it again.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
