/*
 * Finishes a track info lookup for one item: the item supplies title and description, the
 * TrackInfo supplies artist, album and year, and the scroll offset is reset so the dialog opens at
 * its top.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoListener2 implements TrackInfoListener4 {
    final Audio83670 audio;
    final AudioItem item;

    TrackInfoListener2(Audio83670 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        /* Called when track info has been retrieved. Closes the loading dialog,
         * fills the track info fields and shows the track info dialog. */
        this.audio.removeDialog(Audio83670.GETTING_TRACK_INFO_DIALOG);
        this.audio.pendingItem = null;
        
        this.audio.trackInfoTitle = this.item.getTitle();
        
        // A null result still opens the dialog, with the three metadata fields blank rather than
        // null.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        
        this.audio.trackInfoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        // The task reference is cleared before showDialog, so a cancel of the loading dialog after
        // this point finds no task to cancel.
        this.audio.trackInfoTask = null;
        this.audio.showDialog(Audio83670.TRACK_INFO_DIALOG);
    }
}
