package com.draralio.king.james.bible.free;

/**
 * Moves Audio83653's seek bar and time with the player, once a second while it plays.
 */
final class Audio83653ProgressUpdater implements Runnable {
	final Audio83653 activity;

	Audio83653ProgressUpdater(Audio83653 activity) {
		this.activity = activity;
	}

	public final void run() {
		// With no service or no seek bar, nothing is rescheduled and updates stop.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getCurrentPosition();
				// -1 means no position: the time shows 0:00.
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(position != -1 ? Audio83653.formatTime(position) : "0:00");
				// Reschedules only while playing, so after a pause the bar stays put until
				// updateRunnable is posted again.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.updateRunnable, 1000L);
			} else {
				Audio83653.isLoggingEnabled();
			}
		}
	}
}
