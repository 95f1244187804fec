/*
 * Shows track-info dialog 2 for one item with only its title and description. Before that it
 * closes dialog 3 and drops the pending track and the metadata task.
 */
package com.draralio.king.james.bible.free;

final class Audio83666ShowInfoTask implements Runnable
{
    final Audio83666 audio;
    final AudioItem item;
    
    Audio83666ShowInfoTask(final Audio83666 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingTrack = null;
        this.audio.metadataTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are blanked so no values from a previous track remain,
        // and the scroll offset returns to 0.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
