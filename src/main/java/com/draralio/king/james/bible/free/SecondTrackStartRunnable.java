package com.draralio.king.james.bible.free;

/**
 * Posted once metadata arrives; shows it in the dialog and then starts the track.
 */
final class SecondTrackStartRunnable implements Runnable {
    final Audio83671 audio;
    final AudioItem item;
    final StreamMetadata track;

    SecondTrackStartRunnable(Audio83671 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        /* Closes the loading dialog, shows the fetched metadata in the
         * track info dialog and starts the track. */
        this.audio.removeDialog(3);
        
        this.audio.showTrackInfoResult(this.item, this.track);
        this.audio.trackInfoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        // The flag is set before the dialog is shown.
        this.audio.showDialog(2);
        this.audio.isNewTrackUrl(this.item.getUri());
    }
}
