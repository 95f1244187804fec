/*
 * Copies the service's playback position into the seek bar and the current-time text, and reposts
 * itself after 1000 ms while playing. Without a seek bar it calls startControlsClock instead, and
 * without a service it does nothing.
 */
package com.draralio.king.james.bible.free;

final class Audio83626ProgressUpdater implements Runnable {
	Audio83626ProgressUpdater(Audio83626 ac) {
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
				a.setCurrentTime(Audio83626.formatTime(position));
			} else {
				// A position of -1 still goes to the seek bar unchanged, but the text shows 0:00.
				a.seekBar.setProgress(position);
				a.setCurrentTime("0:00");
			}
			if (a.audioService.isPlaying()) {
				a.seekBar.postDelayed(a.positionUpdater, 1000L);
			}
		} else {
			a.startControlsClock();
		}
	}
	
	private final Audio83626 a;
}
