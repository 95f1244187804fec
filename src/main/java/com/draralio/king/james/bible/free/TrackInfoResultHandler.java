package com.draralio.king.james.bible.free;

/**
 * Fills dialog 2 from the loaded track info, or leaves the fields blank when it is null.
 */
final class TrackInfoResultHandler implements TrackInfoListener4 {
    TrackInfoResultHandler(final Audio83664 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        player.removeDialog(3);
        Audio83664.clearTrackInfo(player);
        player.trackTitle = item.getTitle();
        // A null result still shows the dialog, with title and description from the item only.
        if (info != null) {
            player.trackArtist = info.getArtist();
            player.trackAlbum = info.getAlbum();
            player.trackYear = info.getYear();
        }
        else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        player.trackComment = "";
        player.trackDescription = item.getDescription();
        Audio83664.resetTrackInfoFields(player);
        player.showingTrackInfo = true;
        // Pending lookups are cancelled before the dialog is shown so a late result cannot
        // overwrite it.
        Audio83664.cancelPendingTrackInfo(player);
        player.showDialog(2);
    }

    final Audio83664 player;

    final AudioItem item;
}
