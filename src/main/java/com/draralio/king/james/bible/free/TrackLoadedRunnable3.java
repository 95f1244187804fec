/*
 * Opens dialog 2 for an item using only its own fields: title and description become title and
 * link, while artist, album, year and shoutcast are blanked.
 */
package com.draralio.king.james.bible.free;

final class TrackLoadedRunnable3 implements Runnable {
    final Audio83637 activity;
    final AudioItem item;

    TrackLoadedRunnable3(Audio83637 audio83637, AudioItem audioItem) {
        this.activity = audio83637;
        this.item = audioItem;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.item.getDescription();
        // updateDisplay runs only after every field is set, and showingTrackInfo is true before
        // showDialog(2) is called.
        this.activity.updateDisplay();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
