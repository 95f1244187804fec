/*
 * Handles seek-bar drags on Audio83643, seeking only when playing from the playlist and always
 * updating the mm:ss label.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener11 implements SeekBar.OnSeekBarChangeListener
{
	SeekBarListener11(Audio83643 a)
	{
		audio = a;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Ignores programmatic progress changes, such as those from setProgress calls.
		if(fromUser)
		{
			//	Seeking needs a bound audio service
			if(audio.audioService != null)
			{
				// Without playlist playback the label still moves, e.g. a drag to 65000 shows
				// formatTime(65000) with no seek.
				if(audio.isPlayingFromPlaylist())
					audio.audioService.seekTo(progress);
				
				//Show the new position as mm:ss
				audio.setCurrentTime(Audio83643.formatTime(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	private final Audio83643 audio;
}
