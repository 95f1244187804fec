/*
 * Swaps dialog 3 for dialog 2 on Audio83672 for a loaded item. It applies the StreamMetadata
 * first, resets trackInfoScrollY to 0 and sets showingTrackInfo before showDialog, then passes the
 * item's URI to isNewHtml.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackAfterLoadRunnable implements Runnable
{
    final Audio83672 audio;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackAfterLoadRunnable(Audio83672 audio, AudioItem item, StreamMetadata result)
    {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public void run()
    {
        audio.removeDialog(3);
        Audio83672.applyStreamMetadata(audio, item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}
