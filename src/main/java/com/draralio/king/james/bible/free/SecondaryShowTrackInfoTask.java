package com.draralio.king.james.bible.free;

/**
 * Shows track info with title and path only, when no tag data is available.
 */
final class SecondaryShowTrackInfoTask implements Runnable {
    final AudioActivity2 audioActivity;
    final AudioItem item;

    SecondaryShowTrackInfoTask(AudioActivity2 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Mirrors the info callback but always leaves artist, album and year empty.
        audioActivity.removeDialog(3);
        AudioActivity2.clearLoadingState(audioActivity);
        AudioActivity2.clearPendingTrack(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        audioActivity.trackInfoArtist = "";
        audioActivity.trackInfoAlbum = "";
        audioActivity.trackInfoYear = "";
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDetail = item.getPath();
        AudioActivity2.resetTrackInfoFields(audioActivity);
        // Flag set before showDialog(2).
        audioActivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
