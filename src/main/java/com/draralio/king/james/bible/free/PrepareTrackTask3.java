/*
 * Fills the Audio83668 track-info fields from the item alone and opens dialog 2. It removes dialog
 * 3, runs the clear and reset helpers, blanks the metadata fields, sets title and detail, and
 * calls refreshTrackInfo.
 */
package com.draralio.king.james.bible.free;

final class PrepareTrackTask3
    implements Runnable
{
    final Audio83668 audio;
    final AudioItem item;

    PrepareTrackTask3(Audio83668 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio83668.clearTrackInfo(audio);
        Audio83668.resetPendingTrack(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDescription();
        // refreshTrackInfo is called only after every field has been assigned, so it sees this
        // item's values.
        Audio83668.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
