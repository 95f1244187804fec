package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/** internal listener class for handling 
 * seekbar change events */
final class Audio83632SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	// fields
	final Audio83632 activity;

	// constructor
	Audio83632SeekBarListener(final Audio83632 activity) {
		// The listener keeps the activity for its whole life and reads audioService on every
		// change, so a service bound after construction is used, and a null service makes drags do
		// nothing.
		this.activity = activity;
	}

	// handle progress changes
	@Override
	public final void onProgressChanged(final SeekBar seekBar, 
			final int progress, 
			final boolean fromUser) {
		// check for seek by user
		if (fromUser && activity.audioService != null) {
			// Seeking only reaches the service while the playlist is playing, but the time label
			// always follows the user's drag.
			if (activity.isServicePlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(
					Audio83632.formatTime(progress));
		}
	}

	/**
	 * Touch start and stop need no handling; seeking happens as progress changes.
	 */
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) { }
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) { }

}
