/*
 * Passes user drags of an Audio83668 seek bar to the playback service and the current-time label.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class PlayerSeekBarListener22
  implements SeekBar.OnSeekBarChangeListener {
    final Audio83668 audio;

    PlayerSeekBarListener22(Audio83668 audio) {
    this.audio = audio;
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
  }

  @Override
  public final void onProgressChanged(
      final SeekBar seekBar,
      final int progress,
      final boolean fromUser) {
    // Updates made in code come with fromUser false and are skipped, so only real drags seek.
    if (fromUser && this.audio.audioService != null) {
      if (this.audio.isPlaylistActive()) {
        // Seeking needs isPlaylistActive; the time label is updated from progress either way.
        this.audio.audioService.seekTo(progress);
      }
      this.audio.setCurrentTime(Audio83668.formatTime(progress));
    }
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
  }
}
