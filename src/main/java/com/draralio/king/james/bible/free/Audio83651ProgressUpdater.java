/*
 * Refreshes the activity's seek bar and current time text from the player service's position.
 * While the service is still playing, it posts the activity's seekUpdateRunnable again one second
 * later. Updates therefore repeat until playback stops or the service goes away.
 */
package com.draralio.king.james.bible.free;

// Runnable for updating seek bar progress
final class Audio83651ProgressUpdater implements Runnable {
    final Audio83651 audio;

    Audio83651ProgressUpdater(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.playerService != null) {
            if (this.audio.seekBar != null) {
                int currentPosition = this.audio.playerService.getCurrentPosition();
                // A position of -1 means the service has no position. Any other value becomes both
                // the bar progress and the formatted time text.
                if (currentPosition != -1) {
                    this.audio.seekBar.setProgress(currentPosition);
                    String timeText = TimeFormat.format(currentPosition);
                    this.audio.setCurrentTimeText(timeText);
                } else {
                    // Position unknown, show zero
                    this.audio.seekBar.setProgress(currentPosition);
                    String zeroTimeText = "0:00";
                    this.audio.setCurrentTimeText(zeroTimeText);
                }
                
                // Reschedule if still playing
                if (this.audio.playerService.isPlaying()) {
                    // The same runnable object is posted again rather than a new one, so at most
                    // this chain keeps running.
                    this.audio.seekBar.postDelayed(this.audio.seekUpdateRunnable, 1000);
                }
            } else {
                Audio83651.access$4000();
            }
        }
    }
}
