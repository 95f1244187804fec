/*
 * Receives load results for one Audio83622 item. Metadata is handed to postTrackInfo together with
 * that item, and error codes -1 and -3 record the message in lastBadHtml.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadListener5 implements PlaybackListener
{

    TrackLoadListener5(Audio83622 audio, AudioItem audioitem)
    {
        activity = audio;
        item = audioitem;
    }

    public final void onError(String s, int i)
    {
        // Any other error code is ignored and leaves lastBadHtml unchanged.
        switch(i)
        {
        case -3: 
        case -1: 
            activity.lastBadHtml = s;
            break;
        }
    }

    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        activity.postTrackInfo(item, streammetadata);
    }

    final Audio83622 activity;
    final AudioItem item;
}
