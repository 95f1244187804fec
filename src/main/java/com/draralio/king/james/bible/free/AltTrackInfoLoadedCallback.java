/*
 * Shows the result of one track info lookup in dialog 2 of Audio83630. It closes dialog 3 and
 * clears the old info, then fills the track fields from the AudioItem and the TrackInfo, and sets
 * infoDialogShown before showing the dialog.
 */
package com.draralio.king.james.bible.free;

/**
 * Callback for loaded track info. Fills the info fields and displays the dialog
 * with track metadata.
 */
final class AltTrackInfoLoadedCallback implements TrackInfoListener4 {
    final Audio83630 activity;
    final AudioItem item;
    
    AltTrackInfoLoadedCallback(Audio83630 audio, AudioItem audioItem) {
        activity = audio;
        item = audioItem;
    }  

    @Override
    public final void onTrackInfo(TrackInfo mt) {
        activity.removeDialog(3);
        Audio83630.clearTrackInfo(activity);
        
        // Populate field variables with track metadata
        activity.trackTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year left empty. Genre
        // is empty in every case, and title and description always come from the item.
        if (mt != null) {
            activity.trackArtist = mt.getArtist();
            activity.trackAlbum = mt.getAlbum();
            activity.trackYear = mt.getYear();
        }
        else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackGenre = "";
        activity.trackDescription = item.getDescription();
        
        Audio83630.prepareDialogState(activity);
        
        activity.infoDialogShown = true;
        // The track state is reset only after the fields are filled, just before the dialog opens.
        Audio83630.resetTrackState(activity);
        activity.showDialog(2);
     }
}
