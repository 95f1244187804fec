/*
 * Updates the seek bar and current-time text from the service's playback position, and reposts the
 * activity's progressUpdateTask every 1000 ms while playing. If the seek bar is missing, it calls
 * Audio83659.access$4000() instead.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateTask2 implements Runnable {

  final Audio83659 activity;

  ProgressUpdateTask2(final Audio83659 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.audioService != null) {
      if (this.activity.seekBar != null) {
        // Update current position in track
        final int time = this.activity.audioService.getCurrentPosition();
        // A position of -1 still goes to the seek bar, but the text shows "0:00" rather than a
        // formatted time.
        if (time != -1) {
          this.activity.seekBar.setProgress(time);
          this.activity.setCurrentTime(Audio83659.formatTime(time));
        } else {
          this.activity.seekBar.setProgress(time);
          this.activity.setCurrentTime("0:00");
        }
        // Run again in 1000 milliseconds if playing
        if (this.activity.audioService.isPlaying()) {
          // Reposts the activity's progressUpdateTask field, not necessarily this instance; once
          // playback stops, the loop ends until something posts it again.
          this.activity.seekBar.postDelayed(this.activity.progressUpdateTask, 1000L);
        }
      } else {
        Audio83659.access$4000();
      }
    }
  }
}
