package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// Anonymous SeekBar Listener Class
final class SeekBarListener13 implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Audio83648 activity;
		
	/**
	 Constructor for inner class.
	 */
	SeekBarListener13(Audio83648 activity)
	{
		this.activity = activity;
	}
	
	public final void onProgressChanged(SeekBar seekBar, int progress, 
			boolean fromUser)
	{
		// If the item was changed by the user, then set the playback position
		if (fromUser && this.activity.audioService != null)
		{
			// See if we are playing service audio
			if (this.activity.isPlayingPlaylist())
			{
				// Notify the object that the seek bar progress changed
				this.activity.audioService.seekTo(progress);
			}
			
			// Show the new time
			this.activity.setCurrentTime(Audio83648.textFromSeekValue(progress));
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
