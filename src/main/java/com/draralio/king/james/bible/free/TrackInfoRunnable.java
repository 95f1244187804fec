/*
 * Swaps dialog 3 for the track info dialog 2, filled from the item and metadata with the scroll
 * reset, then passes the item's URI to hasNewHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoRunnable
        implements Runnable
{
    TrackInfoRunnable(Audio83654 audio83654, AudioItem audioItem, StreamMetadata streamMetadata)
    {
        audio = audio83654;
        item = audioItem;
        metadata = streamMetadata;
    }

    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, metadata);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.hasNewHtml(item.getUri());
    }

    final Audio83654 audio;
    final AudioItem item;
    final StreamMetadata metadata;
}
