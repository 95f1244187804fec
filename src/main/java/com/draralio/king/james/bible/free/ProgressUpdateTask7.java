package com.draralio.king.james.bible.free;

// Anonymous Task Class
final class ProgressUpdateTask7 implements Runnable
{
	final Audio83647 audio;
	
	/**
	 Constructor for inner class.
	 */
	ProgressUpdateTask7(Audio83647 audio)
	{
		this.audio = audio;
	}
	
	/**
	 * Runs on the seek bar's thread and reposts itself every 1000 ms only while the service
	 * reports playing, so the updates stop once playback stops.
	 */
	public final void run()
	{
		// Update the current playback position
		if (this.audio.audioService != null)
		{
			// See if the seek bar is available
			if (this.audio.seekBar != null)
			{
				// Get the current position and update the seek bar
				int current = this.audio.audioService.getCurrentPosition();
				// A position of -1 is treated as no valid position; the bar still receives -1 and
				// the time text is reset to "0:00".
				if (current != -1)
				{
					// Its a valid time so update the seek bar and the time
					this.audio.seekBar.setProgress(current);
					this.audio.setCurrentTime(TimeFormat.format(current));
				}
				else
				{
					this.audio.seekBar.setProgress(current);
					this.audio.setCurrentTime("0:00");
				}

				// If playing, then keep updating the seek bar and time every second
				if (this.audio.audioService.isPlaying())
					this.audio.seekBar.postDelayed(this.audio.positionUpdater, 1000);
			}
			else
			{
				// The seek bar is not available
				Audio83647.access$4000();
			}
		}
	}
}
