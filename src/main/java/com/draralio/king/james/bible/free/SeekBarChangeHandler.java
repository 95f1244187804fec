/*
 * Turns user drags of an Audio83646 seek bar into player seeks and time-text updates.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener
{
  SeekBarChangeHandler(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // setProgress calls from code pass fromUser false, so the progress ticker never triggers a
    // seek.
    if (fromUser && activity.playerService != null)
    {
      // The time text still follows the thumb when isPlayingPlaylist() is false; only the seek is
      // skipped.
      if (activity.isPlayingPlaylist())
      {
        activity.playerService.seekTo(progress);
      }
      activity.setCurrentTimeText(TimeFormat.format(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar seekbar)
  {
  }

  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }

  final Audio83646 activity;
}
