/*
 * Applies user drags on an Audio83647 seek bar to the audio service and to the elapsed-time text.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarChangeHandlerB implements SeekBar.OnSeekBarChangeListener
{
  SeekBarChangeHandlerB(Audio83647 activity)
  {
    this.activity = activity;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Progress set by code has fromUser false and is ignored, so the ticker does not cause seeks.
    if (fromUser && activity.audioService != null)
    {
      // When isPlayingPlaylist() is false, no seek happens, but the shown time still updates.
      if (activity.isPlayingPlaylist())
      {
        activity.audioService.seekTo(progress);
      }
      activity.setCurrentTime(TimeFormat.format(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekbar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  final Audio83647 activity;
}
