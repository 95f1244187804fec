/*
 * Runs once metadata for an item has loaded: it removes dialog 3, applies the metadata to the
 * activity's track info fields, resets the scroll offset and shows dialog 2. It then passes the
 * item's URI to isDifferentFromLast and discards the result.
 */
package com.draralio.king.james.bible.free;

final class LoadedTrackRunnable
    implements Runnable
{

    final Audio83640 activity;
    final AudioItem item;
    final StreamMetadata loadedTrack;

    LoadedTrackRunnable(Audio83640 audio83640, AudioItem audioitem, StreamMetadata streammetadata)
    {
        activity = audio83640;
        item = audioitem;
        loadedTrack = streammetadata;
    }

    public final void run()
    {
        activity.removeDialog(3);
        activity.applyTrackMetadata(item, loadedTrack);
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isDifferentFromLast(item.getUri());
    }
}
