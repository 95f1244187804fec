package com.draralio.king.james.bible.free;

// ShowTrackInfoRunnable: shows the track info dialog with only the item's own data
final class ShowTrackInfoRunnable3 implements Runnable {
    
    // Our instance data
    final Audio83623 host;
    final AudioItem item;
    
    // Constructor
    ShowTrackInfoRunnable3(Audio83623 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }
    
    /**
     * Shows the dialog with title and URL only; every other field is blank.
     */
    @Override
    public final void run() {
        host.removeDialog(3);
        host.clearTrackInfoFields();
        // The state is reset before the fields are filled, so the reset cannot erase them.
        host.resetTrackInfoState();
        // Set up global fields for the track info display dialog
        host.trackInfoTitle = item.getTitle();
        host.trackInfoArtist = "";
        host.trackInfoAlbum = "";
        host.trackInfoYear = "";
        host.trackInfoShoutcast = "";
        host.trackInfoDescription = item.getDescription();
        // Set up global fields for the dialog to use
        host.prepareTrackInfoDialog();
        
        // Show the dialog
        host.showingTrackInfo = true;
        // Dialog 2 is the info dialog and dialog 3 is the one removed first.
        host.showDialog(2);
    }
}
