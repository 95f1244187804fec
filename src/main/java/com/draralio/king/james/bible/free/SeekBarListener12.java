/*
 * Reacts to user drags on an Audio83645 player's seek bar: the time label follows the drag, and
 * the service seeks only while playing from the playlist.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {
	final Audio83645 player;

	SeekBarListener12(Audio83645 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes set by code, such as the periodic progress refresh, arrive with fromUser false
		// and are ignored, so they never trigger seeks.
		if (fromUser && player.audioService != null) {
			if (player.isPlayingFromPlaylist()) {
				player.audioService.seekTo(progress);
			}
			
			player.setCurrentTime(Audio83645.access$3000(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
