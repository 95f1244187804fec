/*
 * Opens dialog 2 for one item without tag data. It removes dialog 3 and clears trackInfoItem and
 * infoTask first, so a later cancel finds nothing to stop, then leaves artist, album, year and
 * shoutcast empty.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoUpdater2 implements Runnable {
    final Audio83636 activity;
    final AudioItem item;

    TrackInfoUpdater2(Audio83636 audio83636, AudioItem audioitem) {
        super();
        activity = audio83636;
        item = audioitem;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoItem = null;
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
