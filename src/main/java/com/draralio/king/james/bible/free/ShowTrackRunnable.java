/*
 * Swaps dialog 3 for track-info dialog 2, built from one item and its stream metadata, and
 * afterwards passes the item's URI to another activity step.
 */
package com.draralio.king.james.bible.free;

final class ShowTrackRunnable
    implements Runnable
{

    final Audio83673 audio;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowTrackRunnable(Audio83673 activity, AudioItem audioitem, StreamMetadata streammetadata)
    {
        audio = activity;
        item = audioitem;
        metadata = streammetadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio83673.access$3200(audio, item, metadata);
        Audio83673.access$4600(audio);
        // The fields and flag are filled before showDialog, so dialog 2 is built from them.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio83673.access$4100(audio, item.getUri());
    }
}
