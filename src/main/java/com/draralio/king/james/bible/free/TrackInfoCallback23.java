/*
 * Handles finished tag lookup for one item: it removes the progress dialog 3, fills the activity's
 * track-info fields from the item and the tags, and shows dialog 2 scrolled to the top.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback23 implements TrackInfoListener4 {
    final Audio83636 activity;
    final AudioItem item;

    TrackInfoCallback23(Audio83636 audio83636, AudioItem audioitem) {
        super();
        activity = audio83636;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo tags) {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // When tags is null, artist, album and year become empty strings, so dialog 2 still opens
        // with just title and description.
        if (tags != null) {
            activity.trackInfoArtist = tags.getArtist();
            activity.trackInfoAlbum = tags.getAlbum();
            activity.trackInfoYear = tags.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // infoTask and trackInfoItem are cleared before showDialog, so the cancel listener has
        // nothing left to stop.
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
