/*
 * Forwards playback callbacks for one AudioItem to Audio83668. Loaded metadata goes to
 * handleTrackLoaded along with that item. Of the error codes, only -1 and -3 record the url in
 * lastError.
 */
package com.draralio.king.james.bible.free;

final class PlaylistTrackListener
    implements PlaybackListener
{
    final Audio83668 audio;
    final AudioItem item;

    PlaylistTrackListener(Audio83668 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(StreamMetadata metadata)
    {
        Audio83668.handleTrackLoaded(audio, item, metadata);
    }

    @Override
    public final void onError(String url, int code)
    {
        // For example, onError(u, -1) or onError(u, -3) stores u in lastError, while onError(u,
        // -2) returns without any change.
        switch(code)
        {
        default:
            return;

        case -3: 
        case -1: 
            audio.lastError = url;
            break;
        }
    }
}
