package com.draralio.king.james.bible.free;

/**
 * Moves Audio83661's seek bar and time to the player's position, once a second while playing.
 */
final class Audio83661ProgressUpdater implements Runnable {
	final Audio83661 activity;

	Audio83661ProgressUpdater(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// With no service nothing is posted again, so the updates stop until this runnable is
		// posted anew.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getCurrentPosition();
				activity.seekBar.setProgress(position);
				// -1 means no position is known; the time then shows 0:00.
				if (position != -1) {
					activity.setCurrentTime(Audio83661.formatTime(position));
				} else {
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying()) {
					// Rescheduling only while playing ends the once-a-second loop at pause or
					// stop.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
				}
			} else {
				Audio83661.loggingEnabled();
			}
		}
	}
}
