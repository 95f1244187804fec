/*
 * Fills Audio83674's track-info fields when track info arrives, then shows dialog 2 in place of
 * dialog 3. Title and description come from the item. Artist, album and year come from info, or
 * are set to empty strings when info is null.
 */
package com.draralio.king.james.bible.free;

// Track info callback
final class TrackInfoCallback7 implements TrackInfoListener4 {

    final Audio83674 player;
    final AudioItem item;

    TrackInfoCallback7(Audio83674 p, AudioItem i) {
        player = p;
        item = i;
    }

    public final void onTrackInfo(TrackInfo info) {
        player.removeDialog(3);
        player.pendingInfoItem = null;
        
        player.trackInfoTitle = item.getTitle();
        
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        
        // The shoutcast field is blanked on both branches, so no earlier track's value carries
        // over.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }
}
