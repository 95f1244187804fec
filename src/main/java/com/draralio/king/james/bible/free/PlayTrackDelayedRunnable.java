/*
 * Replaces dialog 3 with dialog 2 on an Audio83623 screen. It posts the item and stream metadata,
 * prepares the dialog, marks the info as shown, then checks the item's URI with
 * isDifferentLastHtml.
 */
package com.draralio.king.james.bible.free;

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
        activity.postMetadata(item, track);
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.isDifferentLastHtml(item.getUri());
    }

    final Audio83623 activity;
    final AudioItem item;
    final StreamMetadata track;
}
