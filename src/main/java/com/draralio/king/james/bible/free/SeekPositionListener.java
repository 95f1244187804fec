package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek by dragging the seek bar; the progress is a position in the service's units.
 */
final class SeekPositionListener implements SeekBar.OnSeekBarChangeListener {
   final Audio83612 audio;

   SeekPositionListener(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only user drags are handled, so the refresh loop's setProgress never seeks.
      if (fromUser && (audio.audioService != null)) {
         // The service only seeks while it plays this screen's playlist.
         if (audio.isPlayingCurrentPlaylist())
            audio.audioService.seekTo(progress);
         // The time text follows the thumb even when no seek happens because another playlist
         // plays.
         audio.setCurrentTime(Audio83612.access$3000(progress));
      }
   }

   /**
    * Seeks happen on every drag step rather than on release, so these stay empty.
    */
   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
   }
}
