/*
 * Seek bar listener that reacts only to user drags. The service seeks only while the playlist is
 * playing, but the time label always follows the thumb; touch start and stop are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class Audio83627SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	Audio83627SeekBarListener(Audio83627 ac) {
		a = ac;
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && a.audioService != null) {
			if (a.isPlayingPlaylist()) {
				a.audioService.seekTo(progress);
			}
			a.setTimeCurrent(Audio83627.formatTime(progress));
		}
	}
	
	private final Audio83627 a;
}
