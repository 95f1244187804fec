/*
 * Polls the audio service for its position, mirrors it on the seek bar and time label, and posts
 * the activity's progressUpdater again after 1000 ms while the service reports playing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio83619 activity;

    ProgressUpdateRunnable6(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio83619.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
                // With no seek bar yet, only the playback UI is refreshed and nothing is posted
                // again.
                Audio83619.updatePlaybackUi();
            }
        }
    }
}
