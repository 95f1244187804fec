/*
 * Polls the audio service for Audio83620, copies the position to the seek bar and time label, and
 * posts progressUpdater again after 1000 ms only while the service is playing.
 */
package com.draralio.king.james.bible.free;

final class SecondProgressUpdateRunnable2 implements Runnable {
    final Audio83620 activity;

    SecondProgressUpdateRunnable2(Audio83620 audio83620) {
        this.activity = audio83620;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 still goes to setProgress, but the label reads 0:00 rather than
                // a formatted -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio83620.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                // Without a seek bar only the playback UI is refreshed, and no further update is
                // posted.
                Audio83620.updatePlaybackUi();
            }
        }
    }
}
