/*
 * Fallback path of the track info lookup: it clears the pending item and task, then opens the
 * track info dialog with only the item's own title and description.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoRunnable3 implements Runnable {
    final Audio83670 audio;
    final AudioItem item;

    TrackInfoRunnable3(Audio83670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        /* Dismisses loading dialog and populates track info dialog with basic
         * item fields only (no metadata). */
        this.audio.removeDialog(Audio83670.GETTING_TRACK_INFO_DIALOG);
        
        this.audio.pendingItem = null;
        this.audio.trackInfoTask = null;
        
        this.audio.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast get empty strings, the same values TrackInfoListener2
        // uses when its result is null.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        
        this.audio.trackInfoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio83670.TRACK_INFO_DIALOG);
    }
}
