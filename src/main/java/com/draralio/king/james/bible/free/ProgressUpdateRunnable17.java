/*
 * Copies the service's current position to the seek bar and time label. While the service is
 * playing it posts positionUpdater again after 1000 ms, so the periodic updates stop on their own
 * once playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable17 implements Runnable {
   final Audio83649 activity;

   ProgressUpdateRunnable17(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getCurrentPosition();
            // A position of -1 is shown as 0:00, though the bar is still given -1.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(Audio83649.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // Only rescheduled while playing; a paused or stopped service gets one last update
               // and no further posts.
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         } else {
            // With no seek bar it calls refreshPlaybackUi and posts nothing.
            Audio83649.refreshPlaybackUi();
         }
      }

   }
}
