/*
 * Fallback when track metadata cannot be loaded. It removes dialog 3 and clears the pending item
 * and task. It then shows dialog 2 with only the item's title and description, empty strings for
 * the other fields and the scroll reset.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoErrorRunnable
        implements Runnable
{
    TrackInfoErrorRunnable(Audio83654 audio83654, AudioItem audioItem)
    {
        audio = audio83654;
        item = audioItem;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingTrackInfoItem = null;
        audio.metadataTask = null;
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

    final Audio83654 audio;
    final AudioItem item;
}
