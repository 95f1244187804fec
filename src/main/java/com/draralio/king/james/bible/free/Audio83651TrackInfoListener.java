/*
 * Receives track info for one item and closes the progress dialog. It copies the item's title and
 * description, plus the artist, album and year from the info, into the activity, using empty
 * strings when the info is null. It then opens the track info dialog with its scroll reset to the
 * top.
 */
package com.draralio.king.james.bible.free;

// Listener for track info
final class Audio83651TrackInfoListener implements TrackInfoListener4 {
    final Audio83651 audio;
    final AudioItem item;

    Audio83651TrackInfoListener(Audio83651 audio, AudioItem item) {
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
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        
        // Stream statistics are cleared, since this kind of info carries none.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is set before showDialog, and pendingTask is cleared between them.
        audio.showingTrackInfo = true;
        
        audio.pendingTask = null;
        audio.showDialog(2); // DIALOG_TRACK_INFO
    }
}
