package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable2
  implements Runnable {
    final Audio83667 audio;

    ProgressUpdateRunnable2(Audio83667 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    if (this.audio.audioService != null) {
      if (this.audio.seekBar != null) {
        int pos = this.audio.audioService.getCurrentPosition();
        // -1 means no position; the bar is still set to it and the label shows 0:00.
        if (pos != -1) {
          this.audio.seekBar.setProgress(pos);
          this.audio.setCurrentTime(TimeFormat.format(pos));
        } else {
          this.audio.seekBar.setProgress(pos);
          this.audio.setCurrentTime("0:00");
        }

        if (this.audio.audioService.isPlaying()) {
          // Reposts itself each second only while isPlaying() is true; once playback stops the loop
          // ends until something posts it again.
          this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
        }
      } else {
        Audio83667.access$4000();
      }
    }
  }
}
