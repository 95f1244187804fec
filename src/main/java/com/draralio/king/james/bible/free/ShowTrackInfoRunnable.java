/*
 * Shows dialog 2 for an item using only its own title and description. It removes dialog 3 and
 * clears pendingInfoItem and infoTask. It blanks the artist, album, year and shoutcast fields,
 * resets the scroll offset to the top and sets showingTrackInfo.
 */
package com.draralio.king.james.bible.free;

// Runnable to show track info
final class ShowTrackInfoRunnable implements Runnable {

    final Audio83674 player;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio83674 p, AudioItem i) {
        player = p;
        item = i;
    }

    public final void run() {
        player.removeDialog(3);
        player.pendingInfoItem = null;
        player.infoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
