package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek Audio83659's track by dragging the seek bar.
 */
final class Audio83659SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83659 activity;

	Audio83659SeekBarListener(Audio83659 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags by the user seek; the service only seeks while it plays this playlist.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The time label follows the drag even when no seek is sent, so it can differ from the
			// playing position.
			activity.setCurrentTime(Audio83659.formatTime(progress));
		}
	}

	/**
	 * Dragging needs no start or stop handling; each progress change is handled on its own.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
