/*
 * Receives fetched track details for one item and shows them in track-info dialog 2. It first
 * removes dialog 3 and drops the pending track, then fills the activity's trackInfo fields from
 * the item and the result.
 */
package com.draralio.king.james.bible.free;

final class Audio83666InfoCallback implements TrackInfoListener4
{
    final Audio83666 audio;
    final AudioItem item;
    
    Audio83666InfoCallback(final Audio83666 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.pendingTrack = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // The saved scroll offset goes back to 0 for the new track, and metadataTask is cleared
        // just before the dialog opens.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.metadataTask = null;
        this.audio.showDialog(2);
    }
}
