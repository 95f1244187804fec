package com.draralio.king.james.bible.free;

/**
 * Shows dialog 2 with only the item's title and description; the other fields are blank.
 */
final class LoadTrackRunnable implements Runnable {
    LoadTrackRunnable(final Audio83664 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio83664.clearTrackInfo(player);
        // Pending lookups are cancelled first so none overwrites these blank fields.
        Audio83664.cancelPendingTrackInfo(player);
        player.trackTitle = item.getTitle();
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackDescription = item.getDescription();
        Audio83664.resetTrackInfoFields(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio83664 player;

    final AudioItem item;
}
