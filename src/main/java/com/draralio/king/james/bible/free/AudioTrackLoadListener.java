/*
 * Passes playback callbacks for one AudioItem to an Audio83672 screen. Loaded metadata goes to
 * showTrackInfo with the item.
 */
package com.draralio.king.james.bible.free;

/**
 * PlaybackListener callback for Audio83672.
 */
final class AudioTrackLoadListener implements PlaybackListener
{
    final Audio83672 audio;
    final AudioItem item;

    AudioTrackLoadListener(Audio83672 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata metadata)
    {
        audio.showTrackInfo(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode)
    {
        // Only error codes -1 and -3 record the URL in lastHtml. Every other code leaves that
        // field as it was.
        switch (errorCode)
        {
            case -1:
            case -3:
                audio.lastHtml = url;
                break;
            default:
                break;
        }
    }
}
