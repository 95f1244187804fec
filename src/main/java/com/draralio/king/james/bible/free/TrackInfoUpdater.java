/*
 * Shows track info with no tags. It closes dialog 3, clears the pending item and task, and fills
 * only title and description, with the other fields empty. It then resets the scroll to the top
 * and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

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
        audio.pendingItem = null;
        audio.infoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
