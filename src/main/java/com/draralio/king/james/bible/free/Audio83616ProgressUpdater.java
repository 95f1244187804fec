package com.draralio.king.james.bible.free;

/**
 * Mirrors the service position on Audio83616's seek bar and time text, and posts itself again
 * once a second while playback runs.
 */
final class Audio83616ProgressUpdater implements Runnable {
	final Audio83616 activity;

	Audio83616ProgressUpdater(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Without a bound service nothing runs, and the loop does not post itself again.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getCurrentPosition();
				// A position of -1 still goes to the seek bar, but the text shows 0:00.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio83616.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// The loop ends by itself once playback stops.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
			} else
				Audio83616.defaultFalse();
		}
	}
}
