package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek Audio83613's track by dragging the seek bar. (Does the same as
 * SeekBarListener7 for Audio83614.)
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio83613 owner;

	SeekChangeListener(Audio83613 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user seek; setProgress calls from the update task land here too.
		if (fromUser) {
			if (this.owner.audioService != null) {
				// The time label follows the thumb; the seek only happens while this playlist
				// plays.
				if (this.owner.isPlayingThisPlaylist()) {
					// progress goes to seekTo as it is, so the bar's range has to match the
					// service's position units.
					this.owner.audioService.seekTo(progress);
				}

				this.owner.setCurrentTimeText(Audio83613
						.formatTime(progress));
			}
		}
	}

	/**
	 * Nothing happens at touch start or end; a seek follows every move of the thumb.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
