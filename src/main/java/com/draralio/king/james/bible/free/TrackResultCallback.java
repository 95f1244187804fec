/*
 * Handles a track-info lookup result for one item by closing dialog 3 and opening dialog 2 with
 * the item's title and description plus any artist, album and year from the result.
 */
package com.draralio.king.james.bible.free;

final class TrackResultCallback implements TrackInfoListener4 {
    final Audio83637 activity;
    final AudioItem item;

    TrackResultCallback(Audio83637 audio83637, AudioItem audioItem) {
        this.activity = audio83637;
        this.item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result blanks artist, album and year, giving the same dialog as an item with no
        // known info.
        if(trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoLink = this.item.getDescription();
        this.activity.updateDisplay();
        this.activity.showingTrackInfo = true;
        // clearTrackInfo runs here after updateDisplay and just before the dialog is shown, not
        // before the fields are filled.
        this.activity.clearTrackInfo();
        this.activity.showDialog(2);
    }
}
