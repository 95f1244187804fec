/*
 * Receives loaded track info for one item, closes dialog 3, fills the activity's track-info fields
 * and opens dialog 2. Title and description always come from the item; artist, album and year come
 * from the info when it is present.
 */
package com.draralio.king.james.bible.free;

final class PrimaryTrackInfoCallback implements TrackInfoListener4 {
    final Audio83617 audioActivity;
    final AudioItem item;

    PrimaryTrackInfoCallback(Audio83617 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioActivity.removeDialog(3);
        Audio83617.clearLoadingState(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // A null info counts as no tags found. The three fields become empty strings instead of
        // keeping the previous track's values.
        if (info != null) {
            audioActivity.trackInfoArtist = info.getArtist();
            audioActivity.trackInfoAlbum = info.getAlbum();
            audioActivity.trackInfoYear = info.getYear();
        } else {
            audioActivity.trackInfoArtist = "";
            audioActivity.trackInfoAlbum = "";
            audioActivity.trackInfoYear = "";
        }
        audioActivity.trackInfoShoutcast = "";
        audioActivity.trackInfoDescription = item.getDescription();
        Audio83617.resetTrackInfoFields(audioActivity);
        audioActivity.showingTrackInfo = true;
        // Pending-track state is cleared here after showingTrackInfo is raised, just before dialog
        // 2 opens.
        Audio83617.clearPendingTrack(audioActivity);
        audioActivity.showDialog(2);
    }
}
