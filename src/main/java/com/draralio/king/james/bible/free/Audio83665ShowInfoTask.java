/*
 * Closes dialog 3 and clears and resets earlier track-info state before setting the new fields, so
 * no values from a previous track remain. The shoutcast field is also blank.
 */
package com.draralio.king.james.bible.free;

/**
 * Shows dialog 2 with only the item's title and description, leaving artist, album and year empty.
 */
final class Audio83665ShowInfoTask implements Runnable
{
    final Audio83665 audio;
    final AudioItem item;
    
    Audio83665ShowInfoTask(final Audio83665 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio83665.clearTrackInfo(this.audio);
        Audio83665.resetTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoUrl = this.item.getDescription();
        // The views are updated from the new fields before showingTrackInfo is set and dialog 2 is
        // shown.
        Audio83665.updateTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
