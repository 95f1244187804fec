/*
 * Receives tag data for one item, closes dialog 3 and opens dialog 2 showing the item's title and
 * description along with the tags' artist, album and year.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback11 implements TrackInfoListener4 {
    final Audio83635 audio;
    final AudioItem item;

    TrackInfoCallback11(Audio83635 audio1, AudioItem audioitem) {
        super();
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo tags) {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Null tags leave artist, album and year empty instead of failing. The shoutcast field is
        // cleared in both cases.
        if (tags != null) {
            audio.trackInfoArtist = tags.getArtist();
            audio.trackInfoAlbum = tags.getAlbum();
            audio.trackInfoYear = tags.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing infoTask means a later cancel of dialog 3 finds no task to stop.
        audio.infoTask = null;
        audio.showDialog(2);
    }
}
