package com.draralio.king.james.bible.free;

/**
 * Opens the info dialog with only the item's own title and detail.
 */
final class PrepareTrackTask22
    implements Runnable
{
    final Audio83669 audio;
    final AudioItem item;

    PrepareTrackTask22(Audio83669 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio83669.clearTrackInfo(audio);
        // The pending track is reset before the fields are filled.
        Audio83669.resetPendingTrack(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDetail = item.getDetail();
        Audio83669.refreshTrackInfo(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
