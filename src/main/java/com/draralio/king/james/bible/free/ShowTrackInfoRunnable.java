package com.draralio.king.james.bible.free;

// Runnable to show track info
final class ShowTrackInfoRunnable implements Runnable {

    final Audio83674 player;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio83674 p, AudioItem i) {
        player = p;
        item = i;
    }

    /**
     * Shows the dialog with just title and URL, all other fields blank, without waiting for a
     * lookup.
     */
    public final void run() {
        player.removeDialog(3);
        Audio83674.resetTrackInfo(player);
        Audio83674.refreshTrackInfoDialog(player);
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoUrl = item.getUrl();
        Audio83674.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
