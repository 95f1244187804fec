/*
 * Seek bar listener that acts only on user drags while a service is bound: the drag seeks the
 * service only when isPlayingFromPlaylist returns true, but the time label follows the thumb
 * either way; touch start and stop are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class Audio83628SeekListener implements SeekBar.OnSeekBarChangeListener {
	Audio83628SeekListener(Audio83628 ac) {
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
			if (a.isPlayingFromPlaylist()) {
				a.audioService.seekTo(progress);
			}
			a.setCurrentTime(Audio83628.formatTime(progress));
		}
	}
	
	private final Audio83628 a;
}
