package com.draralio.king.james.bible.free;

/**
 * Posted once metadata has been fetched; shows it and starts the track in one step.
 */
final class TrackStartRunnable implements Runnable {
    final Audio83670 audio;
    final AudioItem item;
    final StreamMetadata track;

    TrackStartRunnable(Audio83670 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        /* Closes the loading dialog, shows the fetched metadata in the
         * track info dialog and starts the track. */
        this.audio.removeDialog(Audio83670.GETTING_TRACK_INFO_DIALOG);
        
        // Display fetched metadata
        Audio83670.showMetadata(this.audio, this.item, this.track);
        
        this.audio.trackInfoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        // The flag is set before the dialog is shown, so the dialog code can see that track info
        // is on screen.
        this.audio.showDialog(Audio83670.TRACK_INFO_DIALOG);
        // Playback starts after the dialog opens, using the item's URL.
        this.audio.isNewUrl(this.item.getUri());
    }
}
