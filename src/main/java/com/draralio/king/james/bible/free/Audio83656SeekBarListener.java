package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Seeks Audio83656's track when the user moves the seek bar.
 */
final class Audio83656SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83656 activity;

	Audio83656SeekBarListener(Audio83656 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves seek; the service seeks only while it plays this playlist.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingFromPlaylist())
				activity.audioService.seekTo(progress);
			// The time label follows the drag even when no seek is sent, so it can differ from the
			// playing position.
			activity.setCurrentTime(TimeFormat.format(progress));
		}
	}

	/**
	 * Dragging needs no start or stop handling; each progress change is handled on its own.
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
