/*
 * Copies the AudioService position into Audio83657's seek bar and current-time text. While the
 * service is playing, it reposts audio.positionUpdater on the seek bar one second later, so
 * updates keep coming only during playback. Without a service it does nothing; with a service but
 * no seek bar, it calls Audio83657.access$4000 instead.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateTask implements Runnable
{
	final Audio83657 audio;

	ProgressUpdateTask(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				//update seekbar progress
				int position = audio.audioService.getCurrentPosition();
				// A position of -1 still goes to the seek bar as is; only the text avoids
				// formatting it.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					audio.setTimeCurrent(Audio83657.formatTime(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					//no position available - show zero instead
					audio.setTimeCurrent("0:00");
				}
				if (audio.audioService.isPlaying())
				{
					//update again in a second while playing
					audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
				}
			}
			else
			{
				Audio83657.access$4000();
			}
		}
	}
}
