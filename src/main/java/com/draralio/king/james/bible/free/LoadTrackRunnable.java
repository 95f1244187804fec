/*
 * Shows basic track info on an Audio83664 screen. It removes dialog 3 and clears the pending track
 * and loader. It fills the title and description from the item and blanks the artist, album, year
 * and shoutcast fields. It then resets the scroll offset and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class LoadTrackRunnable implements Runnable {
    LoadTrackRunnable(final Audio83664 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.pendingTrack = null;
        player.trackInfoLoader = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Zero makes a later scroll restore start the new info at its top.
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio83664 player;

    final AudioItem item;
}
