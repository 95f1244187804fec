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

    /**
     * Replaces the loading dialog with the track info dialog, then starts loading more details for
     * the same track.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Audio83640.showTrackInfo(activity, item, loadedTrack);
        Audio83640.refreshTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio83640.startTrackInfoLoad(activity, item.getId());
    }
}
