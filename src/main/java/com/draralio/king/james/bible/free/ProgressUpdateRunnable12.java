/*
 * Sets the seek bar and time label from the service's current position and, while the service is
 * playing, posts activity.progressRunnable again after 1000 ms; when that field holds this
 * runnable the updates repeat until playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable12 implements Runnable {
    final Audio83637 activity;

    ProgressUpdateRunnable12(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int position = this.activity.audioService.getCurrentPosition();
                // A position of -1 is still passed to the bar, but the label shows 0:00 instead of
                // a formatted -1.
                if(position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            } else {
                Audio83637.resetProgress();
            }
        }
    }
}
