/*
 * Receives fetched track info for one item. It removes dialog 3, clears the pending item and the
 * task, fills the track info fields and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoFetchListener
        implements TrackInfoListener4
{
    TrackInfoFetchListener(Audio83654 audio83654, AudioItem audioItem)
    {
        audio = audio83654;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        // Title and description always come from the item; a null trackinfo leaves artist, album
        // and year empty.
        if(trackinfo != null)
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
        // Shoutcast info is blanked in both cases.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.metadataTask = null;
        audio.showDialog(2);
    }

    final Audio83654 audio;
    final AudioItem item;
}
