package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable14 implements Runnable
{
	ProgressUpdateRunnable14(Audio83643 a)
	{
		audio = a;
	}

	@Override
	public final void run()
	{
		//	If the audio service is not bound, don't do anything
		if(audio.audioService != null)
		{
			//	Only post progress if the seek bar exists
			if(audio.seekBar != null)
			{
				// A position of -1 means no position; the bar gets -1 and the label shows 0:00.
				int pos = audio.audioService.getCurrentPosition();
				if(pos != -1)
				{
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(Audio83643.formatTime(pos));
				}
				else
				{
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime("0:00");
				}

				// The update is posted again each second only while playing, so it stops once
				// paused or stopped.
				if(audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
			}
			else
			{
				Audio83643.refreshPlaybackState();
			}
		}
	}
	
	private final Audio83643 audio;
}
