package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek Audio83662's track by dragging the seek bar.
 */
final class Audio83662SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final Audio83662 audio;

  Audio83662SeekBarListener(Audio83662 audio) {
    this.audio = audio;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only drags by the user seek; the service only seeks while it plays this playlist.
    if (fromUser && this.audio.audioService != null) {
      // Updater progress arrives with fromUser false, so it never reaches seekTo.
      if (this.audio.isPlaylistActive()) {
        this.audio.audioService.seekTo(progress);
      }
      // The time follows the drag even when no seek is made.
      this.audio.setCurrentTime(Audio83662.formatTime(progress));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
