/*
 * Fills Audio83650's track info fields from the tags read for an item and swaps the progress
 * dialog for the info dialog. Clearing pendingItem and pendingTask tells the screen it is no
 * longer waiting on this lookup. Null info still opens the dialog, with the title and description
 * but blank artist, album and year.
 */
package com.draralio.king.james.bible.free;

// Listener for track info
final class TrackInfoListener6 implements TrackInfoListener4 {
    final Audio83650 audio;
    final AudioItem item;

    TrackInfoListener6(Audio83650 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        audio.removeDialog(3); // DIALOG_PROGRESS
        audio.pendingItem = null;
        
        audio.trackInfoTitle = item.getTitle();
        
        if (info != null ) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            // No metadata available for this stream
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        // Tags carry no shoutcast text, so this field is blank for every item shown here.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Each newly shown track starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        
        audio.pendingTask = null;
        audio.showDialog(2); // DIALOG_TRACK_INFO
    }
}
