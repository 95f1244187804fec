package com.draralio.king.james.bible.free;

/**
 * Ticker that reposts itself only while the service plays.
 */
final class SecondProgressUpdateRunnable implements Runnable {
    final Audio83671 audio;

    SecondProgressUpdateRunnable(Audio83671 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        /* Updates the seek bar progress from the audio service and reschedules
         * itself while playing. Without a seek bar it only refreshes the status. */
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int position = this.audio.audioService.getCurrentPosition();
                
                // -1 means no position; the bar is still set to it, and the label shows 0:00.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText(Audio83671.formatTime(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTimeText("0:00");
                }
                
                if (this.audio.audioService.isPlaying()) {
                    // Reposts once a second through the shared progressUpdater instance.
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                }
                
            } else {
                // With no seek bar, only the status is refreshed and the loop stops.
                Audio83671.access$4000();
            }
        }
    }
}
