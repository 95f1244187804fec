package com.draralio.king.james.bible.free;

/**
 * Receives the result of a track-info lookup, fills the activity's track-info fields, and opens
 * the info dialog.
 */
final class TrackInfoResultListener implements TrackInfoListener4
{
    final Audio83672 audio;
    final AudioItem item;

    TrackInfoResultListener(Audio83672 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoReceived(TrackInfo trackinfo)
    {
        // Closes dialog 3 before dialog 2 is shown.
        audio.removeDialog(3);
        Audio83672.access$5000(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with empty artist, album and year fields.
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
        audio.trackInfoUrl = item.getUrl();
        Audio83672.access$4600(audio);
        // This is set before showDialog(2), so the flag is already true when the dialog opens.
        audio.showingTrackInfo = true;
        Audio83672.access$5300(audio);
        audio.showDialog(2);
    }
}
