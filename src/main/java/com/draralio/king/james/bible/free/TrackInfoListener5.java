package com.draralio.king.james.bible.free;

// TrackInfoListener: called with the track info to display in the info dialog
final class TrackInfoListener5 implements TrackInfoListener4 {
    
    // Our instance data
    final Audio83623 host;
    final AudioItem item;
    
    // Constructor
    TrackInfoListener5(Audio83623 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }
    
    /**
     * Replaces any open dialog with the info dialog filled from the fetched data.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        
        // Close any info dialog currently opened
        host.removeDialog(3);
        
        // Clear the global track information fields
        host.clearTrackInfoFields();
        
        // Set up globals for the info dialog box
        host.trackInfoTitle = item.getTitle();
        // A null info still shows the dialog, with empty artist, album and year.
        if (info != null) {
            host.trackInfoArtist = info.getArtist();
            host.trackInfoAlbum = info.getAlbum();
            host.trackInfoYear = info.getYear();
        } else {
            host.trackInfoArtist = "";
            host.trackInfoAlbum = "";
            host.trackInfoYear = "";
        }
        // The shoutcast field is always blank on this path.
        host.trackInfoShoutcast = "";
       
        host.trackInfoDescription = item.getDescription();
        
        // Set up global fields for the dialog to use
        host.prepareTrackInfoDialog();

        // Remember we're showing the dialog
        host.showingTrackInfo = true;
        
        // Reset our state
        host.resetTrackInfoState();
        
        // Create and display the track info dialog
        host.showDialog(2);
    }
    
}
