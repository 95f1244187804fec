/*
 * Playback listener for one item: loaded metadata is forwarded to showTrackInfo, and on error
 * result -1 or -3 the accompanying html is saved in lastBadHtml. Every other result is ignored.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadErrorCallback implements PlaybackListener
{
    final Audio83640 activity;
    final AudioItem item;

    TrackLoadErrorCallback(Audio83640 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        this.activity.showTrackInfo(this.item, metadata);
    }

    public final void onError(String html, int result)
    {
        switch (result)
        {
            case -1:
            case -3:
                this.activity.lastBadHtml = html;
                break;
        }
    }
}
