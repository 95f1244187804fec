/*
 * Lets the user seek Audio83657's track by dragging the seek bar, whose progress is the service
 * position.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener2B implements SeekBar.OnSeekBarChangeListener
{
	final Audio83657 audio;

	SeekBarListener2B(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags count, so setProgress calls from the update loop never seek.
		if (fromUser)
		{
			if (audio.audioService != null)
			{
				// The label follows the thumb even when not seeking.
				if (audio.isPlayingPlaylist())
				{
					audio.audioService.seekTo(progress);
				}
				audio.setTimeCurrent(Audio83657.formatTime(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
