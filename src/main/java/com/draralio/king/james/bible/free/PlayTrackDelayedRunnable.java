package com.draralio.king.james.bible.free;

/**
 * Shows stream metadata in dialog 2 after closing dialog 3, then loads the title for the key.
 */
final class PlayTrackDelayedRunnable implements Runnable 
{

    PlayTrackDelayedRunnable(Audio83623 audio, AudioItem audioitem, StreamMetadata streammetadata)
    {
        activity = audio;
        item = audioitem;
        track = streammetadata;
    }

    public final void run()
    {
        activity.removeDialog(3);
        Audio83623.postMetadata(activity, item, track);
        Audio83623.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio83623.loadTrackTitle(activity, item.getKey());
    }

    final Audio83623 activity;
    final AudioItem item;
    final StreamMetadata track;
}
