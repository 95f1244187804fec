/*
 * Closes dialog 3 and clears loading and pending-track state. It then fills the activity's
 * track-info fields from the item alone and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

/**
 * Shows track info with only title and description when no tag data is loaded.
 */
final class PrimaryShowTrackInfoTask implements Runnable {
    final Audio83617 audioActivity;
    final AudioItem item;

    PrimaryShowTrackInfoTask(Audio83617 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Audio83617.clearLoadingState(audioActivity);
        Audio83617.clearPendingTrack(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so that values from an earlier track do
        // not carry into this dialog.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        Audio83617.resetTrackInfoFields(audioActivity);
        // The flag is raised, and all fields are filled, before dialog 2 is opened.
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
