/*
 * Updates an Audio83646 screen's seek bar and elapsed-time text from the player's position,
 * reposting itself each second while playing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable16 implements Runnable
{
  ProgressUpdateRunnable16(Audio83646 activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    // With no player nothing is updated and no next tick is scheduled.
    if (activity.playerService == null)
    {
    	return; 
    }
    
    // Without a seek bar it calls access$4000 and ends the ticking.
    if (activity.seekBar == null)
    {
      Audio83646.access$4000();
      return;
    }

    int position = activity.playerService.getCurrentPosition();
    // A position of -1 still goes to setProgress but shows 0:00. Any other value is formatted by
    // TimeFormat.
    if (position != -1)
    {
      activity.seekBar.setProgress(position);
      activity.setCurrentTimeText(TimeFormat.format(position));
    }
    else
    {
      activity.seekBar.setProgress(position);
      activity.setCurrentTimeText("0:00");
    }
	
    // The tick is rescheduled only while isPlaying() is true, so it stops once playback stops.
    if (activity.playerService.isPlaying())
    {
      activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
    }
  }
  
  final Audio83646 activity;
}
