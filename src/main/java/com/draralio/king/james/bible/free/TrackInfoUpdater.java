package com.draralio.king.james.bible.free;

/**
 * Shows track info using only the item's title and genre, with every tag field empty.
 */
final class TrackInfoUpdater implements Runnable {
    final Audio83635 audio;
    final AudioItem item;

    TrackInfoUpdater(Audio83635 audio1, AudioItem audioitem) {
        super();
        audio = audio1;
        item = audioitem;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.clearTrackInfo();
        // Reset happens before the fields are filled here, unlike the tag callback, which resets
        // after filling them.
        audio.resetTrackFields();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoGenre = item.getGenre();
        audio.updateTrackLabel();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
