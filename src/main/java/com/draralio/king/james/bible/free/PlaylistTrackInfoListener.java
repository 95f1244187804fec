/*
 * Receives fetched track info for one item on Audio83673, removes dialog 3, fills the activity's
 * track-info fields and then shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class PlaylistTrackInfoListener
    implements TrackInfoListener4
{

    final Audio83673 audio;
    final AudioItem item;

    PlaylistTrackInfoListener(Audio83673 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        Audio83673.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year left as empty strings.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        // The URL field is filled from the item's description, not from its URI.
        audio.trackInfoUrl = item.getDescription();
        Audio83673.access$4600(audio);
        // The flag and the two activity steps come before showDialog, so the dialog is built from
        // the finished state.
        audio.showingTrackInfo = true;
        Audio83673.access$5300(audio);
        audio.showDialog(2);
    }
}
