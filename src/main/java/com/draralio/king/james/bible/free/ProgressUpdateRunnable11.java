/*
 * Copies the service's playback position into Audio83634's seek bar and time label. It then posts
 * the owner's progressRunnable again after 1000 ms, but only while playing. Nothing happens
 * without a bound audio service.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable11
implements Runnable
{
  final Audio83634 owner;
  
  ProgressUpdateRunnable11(Audio83634 owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    if (this.owner.audioService != null)
    {
      if (this.owner.seekBar != null)
      {
        int position = this.owner.audioService.getCurrentPosition();
        // For -1 the label reads 0:00 instead of a formatted time, while the bar receives -1
        // either way.
        if (position != -1)
        {
          this.owner.seekBar.setProgress(position);
          this.owner.setCurrentTime(Audio83634.formatTime(position));
        }
        else
        {
          this.owner.seekBar.setProgress(position);
          this.owner.setCurrentTime("0:00");
        }
        // After a pause or stop no next update is scheduled, so the chain ends until something
        // posts it again.
        if (this.owner.audioService.isPlaying()) {
          this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000L);
        }
      }
      else
      {
        Audio83634.access$4000();
      }
    }
  }
}
