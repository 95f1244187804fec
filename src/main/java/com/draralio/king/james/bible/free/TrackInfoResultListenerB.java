/*
 * Handles fetched track info for one item on Audio83672: it removes dialog 3, clears the pending
 * item and the task, fills the track-info fields with the scroll reset to the top, and shows
 * dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoResultListenerB implements TrackInfoListener4
{
    final Audio83672 audio;
    final AudioItem item;

    TrackInfoResultListenerB(Audio83672 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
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
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        // Clearing the task means a later dialog cancel in CancelTaskOnCancelListener finds no
        // task and does nothing.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
