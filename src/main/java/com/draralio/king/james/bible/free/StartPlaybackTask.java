/*
 * Takes a track and its stream metadata into the Audio83669 track-info fields through
 * setTrackInfo. It removes dialog 3, resets the scroll offset to 0, raises showingTrackInfo and
 * shows dialog 2. Last, it calls isDifferentTrack with the item's URI.
 */
package com.draralio.king.james.bible.free;

final class StartPlaybackTask
    implements Runnable
{
    final Audio83669 audio;
    final AudioItem item;
    final StreamMetadata info;

    StartPlaybackTask(Audio83669 audio, AudioItem item, StreamMetadata metadata)
    {
        this.audio = audio;
        this.item = item;
        info = metadata;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.setTrackInfo(item, info);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isDifferentTrack(item.getUri());
    }
}
