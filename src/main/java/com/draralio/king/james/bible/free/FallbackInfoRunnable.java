/*
 * Fills Audio83619's track-info fields from the item alone and shows dialog id 2, after removing
 * dialog id 3 and then clearing and resetting any earlier info.
 */
package com.draralio.king.james.bible.free;

/**
 * Shows the info dialog with only the item's title and description, for when no metadata is available.
 */
final class FallbackInfoRunnable implements Runnable {
    final Audio83619 activity;
    final AudioItem item;

    FallbackInfoRunnable(Audio83619 audio83619, AudioItem audioItem) {
        this.activity = audio83619;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio83619.clearTrackInfo(this.activity);
        Audio83619.resetTrackInfoState(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are set to empty strings rather than left as they
        // were, so no values from an earlier item reach the dialog.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio83619.prepareTrackDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
