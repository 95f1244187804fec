/*
 * Receives fetched track details for one item and turns them into the track-info dialog. It
 * removes dialog 3, clears old info, fills the activity's trackInfo fields from the item and the
 * result, refreshes the views and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class Audio83665InfoCallback implements TrackInfoListener4
{
    final Audio83665 audio;
    final AudioItem item;
    
    Audio83665InfoCallback(final Audio83665 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio83665.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank. Shoutcast is
        // always blank.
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
        this.audio.trackInfoUrl = this.item.getDescription();
        Audio83665.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        Audio83665.resetTrackInfoState(this.audio);
        this.audio.showDialog(2);
    }
}
