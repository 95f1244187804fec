/*
 * Passes loaded metadata for its item to showTrackInfo. On error codes -3 or -1 it stores the
 * message string in lastHtml; other codes are ignored.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoListener
        implements PlaybackListener
{
    TrackInfoListener(Audio83654 audio83654, AudioItem audioItem)
    {
        audio = audio83654;
        item = audioItem;
    }

    @Override
    public final void onError(String s, int i)
    {
        switch(i)
        {
        case -3:
        case -1:
            audio.lastHtml = s;
            return;
        }
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata streammetadata)
    {
        audio.showTrackInfo(item, streammetadata);
    }

    final Audio83654 audio;
    final AudioItem item;
}
