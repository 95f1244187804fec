/*
 * Turns a TrackInfo loaded for one item into Audio83619's track-info fields, then shows dialog id
 * 2 in place of dialog id 3.
 */
package com.draralio.king.james.bible.free;

final class InfoLoadCallback2 implements TrackInfoListener4 {
    final Audio83619 activity;
    final AudioItem item;

    InfoLoadCallback2(Audio83619 audio83619, AudioItem audioItem) {
        this.activity = audio83619;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audio83619.clearTrackInfo(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog with the item's title and description.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // Shoutcast is blanked whether or not trackInfo is null, so only artist, album and year
        // ever come from the loaded result.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio83619.prepareTrackDialog(this.activity);
        this.activity.showingTrackInfo = true;
        // Here the reset runs after prepareTrackDialog, just before showing, whereas
        // FallbackInfoRunnable resets before filling the fields.
        Audio83619.resetTrackInfoState(this.activity);
        this.activity.showDialog(2);
    }
}
