/*
 * Seeks playback when the user drags the Audio83660 seek bar. Changes made by code, such as the
 * progress updater's setProgress calls, are ignored because fromUser is false.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

  final Audio83660 activity;

  SeekBarChangeListener(final Audio83660 activity) {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(final SeekBar seekBar, final int progress,
      final boolean fromUser) {
    if (fromUser) {
      if (this.activity.audioService != null) {
        // With the service present, the time label is updated even when no seek happens; for
        // example, dragging to 90000 while the service is not running shows formatTime(90000)
        // without moving playback.
        final boolean playing = this.activity.isServiceRunning();
        if (playing) {
          this.activity.audioService.seekTo(progress);
        }

        this.activity.setPlaybackTimeText(Audio83660.formatTime(progress));
      }
    }
  }

  @Override
  public final void onStartTrackingTouch(final SeekBar seekBar) {
    // Intentionally blank
  }

  @Override
  public final void onStopTrackingTouch(final SeekBar seekBar) {
    // Intentionally blank
  }
}
