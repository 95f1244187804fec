/*
 * Refreshes the seek bar and elapsed-time label from the playback position. While playing, it
 * posts the activity's progressUpdater again one second later, so updates stop by themselves once
 * playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateTask4 implements Runnable {
   final Audio83676 activity;

   ProgressUpdateTask4(Audio83676 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int progress = this.activity.audioService.getCurrentPosition();
            int unknown = -1;
            // -1 means the service has no position; the bar still gets -1, but the label shows
            // 0:00 instead of a formatted time.
            if(progress != unknown) {
               this.activity.seekBar.setProgress(progress);
               String time = Audio83676.formatTime(progress);
               this.activity.setCurrentTimeText(time);
            } else {
               this.activity.seekBar.setProgress(progress);
               this.activity.setCurrentTimeText("0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
            }
         } else {
            // Without a seek bar nothing is shown or scheduled; access$4000 is called instead.
            Audio83676.access$4000();
         }
      }

   }
}
