/*
 * Handles seek-bar drags on Audio83644. It seeks the bound audio service only while isRunning
 * holds, and always updates the time label.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SecondarySeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	SecondarySeekBarListener(Audio83644 a)
	{
		audio = a;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Programmatic setProgress calls also fire this callback, but only user drags act.
		if(fromUser)
		{
			//	Seeking needs a bound audio service
			if(audio.audioService != null)
			{
				// When not running, the label still shows the dragged time although no seek
				// happens.
				if(audio.isRunning())
					audio.audioService.seekTo(progress);
				
				//Show the new position as mm:ss
				audio.setCurrentTime(Audio83644.access$3000(progress));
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
	
	private final Audio83644 audio;
}
