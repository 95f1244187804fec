/*
 * Acts only on user drags: with a playback service present it seeks only when
 * isPlayingFromPlaylist is true, yet always updates the time text. Programmatic setProgress calls,
 * such as the progress updater's, pass fromUser false and cause no seek.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
	final Audio83614 owner;

	SeekBarListener7(Audio83614 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (this.owner.audioService != null) {
				if (this.owner.isPlayingFromPlaylist()) {
					this.owner.audioService.seekTo(progress);
				}

				this.owner.setCurrentTime(Audio83614
						.formatTime(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
