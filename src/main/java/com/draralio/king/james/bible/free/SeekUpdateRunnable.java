package com.draralio.king.james.bible.free;

/**
 * Mirrors the service position on the seek bar and the current-time text, and posts itself again
 * once a second while playback runs.
 */
final class SeekUpdateRunnable implements Runnable {
   final Audio83612 audio;

   SeekUpdateRunnable(Audio83612 audio) {
      this.audio = audio;
   }

   @Override
   public void run() {
      // Without a service nothing is shown or reposted; the loop has to be started again later.
      if (audio.audioService != null) {
         if (audio.seekBar != null) {
            // Polled once a second, so the text can trail the player by up to a second.
            int position = audio.audioService.getCurrentPosition();
            // A position of -1 means the service has none; the text then shows 0:00.
            if (position != -1) {
               audio.seekBar.setProgress(position);
               audio.setCurrentTime(Audio83612.access$3000(position));
            } else {
               // The seek bar clamps -1 to its minimum, so the thumb sits at the start.
               audio.seekBar.setProgress(position);
               audio.setCurrentTime("0:00");
            }
            // The loop ends by itself once playback stops.
            if (audio.audioService.isPlaying())
               audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
         } else
            Audio83612.access$4000();
      }
   }
}
