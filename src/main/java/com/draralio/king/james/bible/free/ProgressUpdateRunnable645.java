/*
 * Refreshes an Audio83645 player's seek bar and time label from the service's current position.
 * While playback continues, it reposts the player's seekBarUpdater one second later, so the
 * refresh repeats until playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable645 implements Runnable {
	final Audio83645 player;

	ProgressUpdateRunnable645(Audio83645 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			if (player.seekBar != null) {
				int currentPos = player.audioService.getCurrentPosition();
				
				// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
				// a formatted time.
				if (currentPos != -1) {
					player.seekBar.setProgress(currentPos);
					player.setCurrentTime(Audio83645.access$3000(currentPos));
				} else {
					player.seekBar.setProgress(currentPos);
					player.setCurrentTime("0:00");
				}

				if (player.audioService.isPlaying()) {
					player.seekBar.postDelayed(player.seekBarUpdater, 1000);
				}
			} else {
				// Without a seek bar, access$4000 runs instead and nothing is rescheduled.
				Audio83645.access$4000();
			}
		}
	}
}
