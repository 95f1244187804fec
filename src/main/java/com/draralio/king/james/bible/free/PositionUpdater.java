package com.draralio.king.james.bible.free;

/**
 * Moves Audio83658's seek bar and time to the player's position, once a second while playing.
 */
final class PositionUpdater implements Runnable
{
	final Audio83658 activity;

	PositionUpdater(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				// The position is in the same units as the seek bar's progress.
				int position = activity.audioService.getCurrentPosition();
				activity.seekBar.setProgress(position);
				// -1 means no position is known; the time then shows 0:00.
				if (position != -1)
				{
					activity.setCurrentTime(TimeFormat.format(position));
				}
				else
				{
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying())
				{
					// Reposts only while playing, so the loop ends after a pause and has to be
					// posted again to resume.
					activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
				}
			}
			else
			{
				Audio83658.access$4000();
			}
		}
	}
}
