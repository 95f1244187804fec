/*
 * Reacts only to user drags of the position bar by seeking the player and updating the position
 * text; the start and stop of a touch are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Handles the position bar.
 */
final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

	final Audio83663 audio;

	/**
	 * Constructor.
	 */
	SeekBarListener3(Audio83663 audio) {
		this.audio = audio;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Calls to setProgress from code pass fromUser as false, so ticker updates never seek; the
		// text still updates when the service is set but not bound.
		if (fromUser && this.audio.audioService != null) {
			if (this.audio.isServiceBound()) {
				this.audio.audioService.seekTo(progress);
			}
			// Update UI
			this.audio.setPositionText(Audio83663.formatTime(progress));
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
