/*
 * Passes playback callbacks for one AudioItem to an Audio83671 screen. Loaded metadata goes to
 * showTrackInfoResultAndClear together with the item.
 */
package com.draralio.king.james.bible.free;

final class AudioTrackListener implements PlaybackListener
{
    final Audio83671 audio;
    final AudioItem item;

    AudioTrackListener(Audio83671 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(StreamMetadata metadata)
    {
        audio.showTrackInfoResultAndClear(item, metadata);
    }

    @Override
    public void onError(String url, int errorCode)
    {
        // Only error codes -1 and -3 store the failing URL in lastBad7Html. Any other code is
        // ignored and leaves the field unchanged.
        switch (errorCode)
        {
            case -1:
            case -3:
                audio.lastBad7Html = url;
                break;
            default:
                break;
        }
    }
}
