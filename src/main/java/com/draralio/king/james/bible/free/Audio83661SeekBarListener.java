package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek Audio83661's track by dragging the seek bar.
 */
final class Audio83661SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83661 activity;

	Audio83661SeekBarListener(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the service only seeks while it plays this playlist.
		if (fromUser && (activity.audioService != null)) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The time follows the drag even when the service plays another playlist and no seek
			// happens.
			activity.setCurrentTime(Audio83661.formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
