/*
 * Receives fetched track info for one Audio83669 item and opens dialog 2 with it. It removes
 * dialog 3, takes the title and description from the item and the artist, album and year from
 * info, resets the scroll, and clears pendingItem and loadTask.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoCallback22
    implements TrackInfoListener4
{
    final Audio83669 audio;
    final AudioItem item;

    TrackInfoCallback22(Audio83669 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null info leaves artist, album and year as empty strings rather than null, so the
        // fields always hold text.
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // loadTask is cleared only after every field is set, just before the dialog is shown.
        audio.loadTask = null;
        audio.showDialog(2);
    }
}
