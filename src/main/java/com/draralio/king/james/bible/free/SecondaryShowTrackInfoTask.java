/*
 * Closes dialog 3 and clears loading and pending-track state. It then fills the track-info fields
 * from the item alone and opens dialog 2, with the description stored in trackInfoDetail.
 */
package com.draralio.king.james.bible.free;

/**
 * Shows track info with title and description only, when no tag data is available.
 */
final class SecondaryShowTrackInfoTask implements Runnable {
    final Audio83618 audioActivity;
    final AudioItem item;

    SecondaryShowTrackInfoTask(Audio83618 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        audioActivity.removeDialog(3);
        Audio83618.clearLoadingState(audioActivity);
        Audio83618.clearPendingTrack(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // Artist, album, year and shoutcast are blanked so that an earlier track's values do not
        // carry into this dialog.
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDetail = item.getDescription();
        Audio83618.resetTrackInfoFields(audioActivity);
        // The flag is raised, and every field is set, before dialog 2 is opened.
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
