/*
 * Copies the service's playback position into the seek bar and the current-time text, and reposts
 * itself after 1000 ms while playing. Without a seek bar it calls updateTimeNoSeekBar instead, and
 * without a service it does nothing.
 */
package com.draralio.king.james.bible.free;

final class Audio83627ProgressUpdater implements Runnable {
	Audio83627ProgressUpdater(Audio83627 ac) {
		a = ac;
	}
	
	public final void run() {
		if (a.audioService == null) {
			return;
		}
		
		if (a.seekBar != null) {
			final int position = a.audioService.getCurrentPosition();
			if (position != -1) {
				a.seekBar.setProgress(position);
				a.setTimeCurrent(Audio83627.formatTime(position));
			} else {
				// A position of -1 still goes to the seek bar unchanged, but the text shows 0:00.
				a.seekBar.setProgress(position);
				a.setTimeCurrent("0:00");
			}
			if (a.audioService.isPlaying()) {
				a.seekBar.postDelayed(a.positionUpdater, 1000L);
			}
		} else {
			Audio83627.updateTimeNoSeekBar();
		}
	}
	
	private final Audio83627 a;
}
