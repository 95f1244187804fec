package com.draralio.king.james.bible.free;

// Runnable to show the track info dialog for an item and its stream metadata
final class ShowItemInfoRunnable implements Runnable {
    
    // The activity
    final Audio83624 host;
    
    // Item we're to show an info dialog for
    final AudioItem item;
    
    // Metadata
    final StreamMetadata metadata;
    
    // Constructor
    ShowItemInfoRunnable(Audio83624 host, AudioItem item, StreamMetadata metadata) {
        this.host = host;
        this.item = item;
        this.metadata = metadata;
    }
    
    /**
     * Replaces any open dialog with one filled from the item and its stream metadata.
     */
    @Override
    public final void run() {
        // Close and remove any currently open track info dialog
        host.removeDialog(3);
        
        // Fill the track info fields from the item and its metadata
        host.fillTrackInfo(item, metadata);
        
        // Set up global fields for the dialog to use
        host.prepareTrackInfoDialog();

        // Display it
        host.showingTrackInfo = true;
        host.showDialog(2);
        // The title display is updated after the dialog is requested.
        host.isDifferentLastHtml(item.getUri());
    }
    
}
