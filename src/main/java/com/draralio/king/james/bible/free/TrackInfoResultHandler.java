/*
 * Takes a track-info lookup result for one item, fills the Audio83664 screen's track-info fields,
 * and shows dialog 2. Title and description always come from the item. Artist, album and year come
 * from info, or are blank when info is null.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoResultHandler implements TrackInfoListener4 {
    TrackInfoResultHandler(final Audio83664 player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        player.removeDialog(3);
        player.pendingTrack = null;
        player.trackInfoTitle = item.getTitle();
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        }
        else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // Shoutcast is blanked in both cases.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // The loader is cleared only after every field is set, just before dialog 2 opens.
        player.trackInfoLoader = null;
        player.showDialog(2);
    }

    final Audio83664 player;

    final AudioItem item;
}
