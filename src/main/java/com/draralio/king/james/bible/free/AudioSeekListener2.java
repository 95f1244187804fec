/*
 * Applies user drags of the seek bar to Audio83635, and only while an audio service is bound. The
 * service seeks only when a playlist is playing, but the time label follows the thumb either way.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class AudioSeekListener2
implements SeekBar.OnSeekBarChangeListener
{
  final Audio83635 owner;
  
  AudioSeekListener2(Audio83635 owner)
  {
    this.owner = owner;
  }
  
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.owner.audioService != null))
    {
      if (this.owner.isPlayingPlaylist()) {
        this.owner.audioService.seekTo(progress);
      }
      this.owner.setCurrentTime(TimeFormat.format(progress));
    }
  }
  
  /**
   * Touch start and stop need no handling because each progress change is acted on as it arrives.
   */
  public final void onStartTrackingTouch(SeekBar seekBar) {}
  
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
