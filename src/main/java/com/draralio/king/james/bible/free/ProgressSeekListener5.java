/*
 * Seek bar listener for Audio83649. When the user drags, it seeks the audio service only if
 * isPlayingPlaylist is true, and it updates the time label either way.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class ProgressSeekListener5 implements SeekBar.OnSeekBarChangeListener {
   final Audio83649 activity;

   ProgressSeekListener5(Audio83649 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Progress set from code, such as by the position updater, arrives with fromUser false and
      // is ignored, so it never causes a seek.
      if(fromUser && this.activity.audioService != null) {
         if(this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         // The label follows the drag even when no seek was made; progress is passed in the same
         // units the service position uses.
         this.activity.setCurrentTime(Audio83649.formatTime(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
