package com.draralio.king.james.bible.free;

/**
 * Moves Audio83656's seek bar and time with the player, once a second while it plays.
 */
final class Audio83656ProgressUpdater implements Runnable {
	final Audio83656 activity;

	Audio83656ProgressUpdater(Audio83656 activity) {
		this.activity = activity;
	}

	/**
	 * Reposts itself after 1000 ms only while playing, so the loop ends on pause or stop and must
	 * be started again.
	 */
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			int position = activity.audioService.getCurrentPosition();
			// -1 means no position: the time shows 0:00.
			activity.seekBar.setProgress(position);
			activity.setCurrentTime(position != -1 ? TimeFormat.format(position) : "0:00");
			if (activity.audioService.isPlaying())
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
	}
}
