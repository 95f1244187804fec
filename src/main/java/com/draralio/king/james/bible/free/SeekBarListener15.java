/*
 * Handles drags on the seek bar. A user change updates the time text, and it seeks the player only
 * when the activity's playlist is the one playing.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// ================================================================================
// Seek bar listener
// ================================================================================

final class SeekBarListener15 implements SeekBar.OnSeekBarChangeListener {

	final Audio83652 activity;
	
	SeekBarListener15(Audio83652 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic changes, such as setProgress from the progress updater, arrive with
		// fromUser false and are ignored, so those updates never seek the player.
		if(fromUser && activity.playerService != null) {
			if(activity.isPlayingPlaylist()) {
				activity.playerService.seekTo(progress);
			}
			activity.setCurrentTimeText(Audio83652.formatTime(progress));
		}
	}

	/**
	 * Touch start and stop need no action, because seeking happens on each progress change.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar arg0) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar arg0) {
	}

}
