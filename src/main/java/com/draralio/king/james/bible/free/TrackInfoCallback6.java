/*
 * Receives fetched track info for one Audio83668 item and opens dialog 2. It removes dialog 3 and
 * clears old info, then sets title and detail from the item and artist, album and year from info.
 * It calls refreshTrackInfo and resets the pending track before showing the dialog.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback6
    implements TrackInfoListener4
{
    final Audio83668 audio;
    final AudioItem item;

    TrackInfoCallback6(Audio83668 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        Audio83668.clearTrackInfo(audio);
        audio.trackInfoTitle = item.getTitle();
        // When info is null, the three metadata fields become empty strings, never null.
        if(info != null)
        {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDescription();
        // refreshTrackInfo runs only after all fields are assigned, and the pending track is reset
        // before showDialog(2).
        Audio83668.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        Audio83668.resetPendingTrack(audio);
        audio.showDialog(2);
    }
}
