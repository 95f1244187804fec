/*
 * Swaps dialog 3 on an Audio83655 for the track info dialog 2, filled from the item and metadata
 * and scrolled to the top, then passes the item's URI to hasNewMetadata.
 */
package com.draralio.king.james.bible.free;

final class InfoRunnable
        implements Runnable
{
    InfoRunnable(Audio83655 audio83654, AudioItem audioItem, StreamMetadata streamMetadata)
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
        audio.hasNewMetadata(item.getUri());
    }

    final Audio83655 audio;
    final AudioItem item;
    final StreamMetadata metadata;
}
