/*
 * Replaces dialog 3 with track-info dialog 2, built from loaded stream metadata for one item. It
 * then passes the item's URI to hasNewHtml.
 */
package com.draralio.king.james.bible.free;

final class Audio83666TrackLoadedTask implements Runnable
{
    final Audio83666 audio;
    final AudioItem item;
    final StreamMetadata track;
    
    Audio83666TrackLoadedTask(final Audio83666 audio, final AudioItem item, final StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.showTrackInfo(this.item, this.track);
        // The scroll offset is reset after showTrackInfo, so it starts at 0 whatever showTrackInfo
        // did to it.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.hasNewHtml(this.item.getUri());
    }
}
