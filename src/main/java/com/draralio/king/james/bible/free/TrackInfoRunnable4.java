/*
 * Shows dialog 2 for an item without fetched info on Audio83672. Artist, album, year and shoutcast
 * stay empty, the description comes from the item, and the scroll position resets to 0.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoRunnable4
    implements Runnable
{

    final Audio83672 audio;
    final AudioItem item;

    TrackInfoRunnable4(Audio83672 activity, AudioItem audioitem)
    {
        audio = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingItem = null;
        // With the task cleared, CancelTaskOnCancelListener skips its cancel path for this
        // finished request.
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
