/*
 * Receives loaded track info for one item, closes dialog 3, fills the activity's track-info fields
 * and opens dialog 2. Title and the trackInfoDetail description come from the item; artist, album
 * and year come from the info when it is present.
 */
package com.draralio.king.james.bible.free;

final class SecondaryTrackInfoCallback implements TrackInfoListener4 {
    final Audio83618 audioActivity;
    final AudioItem item;

    SecondaryTrackInfoCallback(Audio83618 activity, AudioItem item) {
        audioActivity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audioActivity.removeDialog(3);
        Audio83618.clearLoadingState(audioActivity);
        audioActivity.trackInfoTitle = item.getTitle();
        // A null info counts as no tags found. The three fields become empty strings rather than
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
        audioActivity.trackInfoDetail = item.getDescription();
        Audio83618.resetTrackInfoFields(audioActivity);
        audioActivity.showingTrackInfo = true;
        // Pending-track state is cleared after showingTrackInfo is raised, right before dialog 2
        // opens.
        Audio83618.clearPendingTrack(audioActivity);
        audioActivity.showDialog(2);
    }
}
