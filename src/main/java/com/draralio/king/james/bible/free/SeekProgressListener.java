/*
 * Lets the user drag the seek bar to move playback. Only user changes are handled, and the service
 * seeks only while the activity reports its playlist as playing. The time label follows the drag
 * whenever the service is present.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
   final Audio83676 player;

   SeekProgressListener(Audio83676 player) {
      this.player = player;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser) {
         if(this.player.audioService != null) {
            if(this.player.isPlayingPlaylist()) {
               this.player.audioService.seekTo(progress);
            }

            String time = Audio83676.formatTime(progress);
            this.player.setCurrentTimeText(time);
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
