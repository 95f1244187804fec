package com.draralio.king.james.bible.free;

// Anonymous Task Class
final class ProgressUpdateTaskTwo implements Runnable
{
	final Audio83648 activity;
	
	/**
	 Constructor for inner class.
	 */
	ProgressUpdateTaskTwo(Audio83648 activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Reposts itself every 1000 ms only while playing, so the loop ends by itself when playback
	 * stops or pauses.
	 */
	public final void run()
	{
		// Update the current playback position
		if (this.activity.audioService != null)
		{
			// See if the seek bar is available
			if (this.activity.seekBar != null)
			{
				// Get the current position and update the seek bar
				int current = this.activity.audioService.getCurrentPosition();
				// A value of -1 counts as no position; the bar gets -1 and the time text shows
				// "0:00".
				if (current != -1)
				{
					// Its a valid time so update the seek bar and the time
					this.activity.seekBar.setProgress(current);
					this.activity.setCurrentTime(Audio83648.textFromSeekValue(current));
				}
				else
				{
					this.activity.seekBar.setProgress(current);
					this.activity.setCurrentTime("0:00");
				}

				// If playing, then keep updating the seek bar and time every second
				if (this.activity.audioService.isPlaying())
					this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
			}
			else
			{
				// The seek bar is not available
				Audio83648.refreshSeekBar();
			}
		}
	}
}
