package com.draralio.king.james.bible.free;

/**
 * Shows the info dialog using only the AudioItem's title and description; every other field is
 * left empty.
 */
final class DeferredTrackLoader implements Runnable {
    final Audio83629 activity;
    final AudioItem item;
    
    DeferredTrackLoader(Audio83629 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }
    
    @Override
    public final void run() {
        // Ensure any in-progress loading dialog is dismissed
        activity.removeDialog(3);
        // Clear stale info and reset state for the newly selected item
        Audio83629.clearTrackInfo(activity);
        // Track state is reset before the fields are filled here, the opposite order to the
        // loaded-info callback.
        Audio83629.resetTrackState(activity);
        // Fill the dialog fields from the AudioItem alone
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackGenre = "";
        activity.trackDescription = item.getDescription();

        // Show the track info dialog
        Audio83629.prepareDialogState(activity);
        // The flag is set before showDialog so the dialog callbacks can clear it again.
        activity.infoDialogShown = true;
        activity.showDialog(2);
    }
}
