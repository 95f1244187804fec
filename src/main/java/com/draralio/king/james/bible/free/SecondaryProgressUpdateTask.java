/*
 * Writes the service's playback position to the seek bar and time text, reposting the activity's
 * progressUpdater every 1000 ms while the service reports playing. When the seek bar is null, it
 * calls Audio83660.initSeekBar() instead.
 */
package com.draralio.king.james.bible.free;

final class SecondaryProgressUpdateTask implements Runnable {

  final Audio83660 activity;

  SecondaryProgressUpdateTask(final Audio83660 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    if (this.activity.audioService != null) {
      if (this.activity.seekBar != null) {
        // Update current position in track
        final int time = this.activity.audioService.getCurrentPosition();
        // For -1 the bar still receives -1, but the text is fixed at "0:00".
        if (time != -1) {
          this.activity.seekBar.setProgress(time);
          this.activity.setPlaybackTimeText(Audio83660.formatTime(time));
        } else {
          this.activity.seekBar.setProgress(time);
          this.activity.setPlaybackTimeText("0:00");
        }
        // Run again in 1000 milliseconds if playing
        if (this.activity.audioService.isPlaying()) {
          // The field progressUpdater is posted, not this instance; the loop stops once playback
          // stops.
          this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
        }
      } else {
        Audio83660.initSeekBar();
      }
    }
  }
}
