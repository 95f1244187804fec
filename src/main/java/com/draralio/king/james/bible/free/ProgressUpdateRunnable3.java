package com.draralio.king.james.bible.free;

/**
 * Seek bar ticker; it only reposts itself while the service plays, so pausing ends the loop.
 */
final class ProgressUpdateRunnable3 implements Runnable {
    final Audio83670 audio;

    ProgressUpdateRunnable3(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        /* Updates the seek bar progress from the audio service and reschedules
         * itself while playing. Without a seek bar it only refreshes the status. */
        if (this.audio.audioService != null && this.audio.seekBar != null) {
            int position = this.audio.audioService.getCurrentPosition();
            
            // -1 means no position; the bar still gets -1 but the label shows 0:00.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(Audio83670.formatTime(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            
            if (this.audio.audioService.isPlaying()) {
                // Reschedules once a second through the shared seekUpdater instance.
                this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
            }
            
        } else if (this.audio.audioService != null) {
            // With a service but no seek bar, only the status is refreshed and the loop is not
            // reposted.
            Audio83670.access$4000();
        }
    }
}
