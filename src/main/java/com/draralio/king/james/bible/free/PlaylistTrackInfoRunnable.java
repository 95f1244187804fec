package com.draralio.king.james.bible.free;

/**
 * Shows the track-info dialog using only the item's title and description, with the other fields left
 * empty.
 */
final class PlaylistTrackInfoRunnable
    implements Runnable
{

    final Audio83673 audio;
    final AudioItem item;

    PlaylistTrackInfoRunnable(Audio83673 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio83673.access$5000(audio);
        Audio83673.access$5300(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getDescription();
        Audio83673.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
