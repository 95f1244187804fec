package com.draralio.king.james.bible.free;

/** runnable for updating playback progress */
final class ProgressUpdateRunnable10 implements Runnable {
	// fields
	final Audio83632 activity;

	// constructor
	ProgressUpdateRunnable10(final Audio83632 activity) {
		this.activity = activity;
	}

	// update seek bar position
	@Override
	public final void run() {
		// check for service
		if (activity.audioService != null) {
			// check for active view
			if (activity.seekBar != null) {
				// get current position from service
				int position = activity.audioService.getCurrentPosition();
				// A position of -1 from the service means no position; the bar is still set to -1
				// and the time shows 0:00.
				if (position != -1) {
					// position available, update the view
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(
							Audio83632.formatTime(position));
				} else {
					// stopped
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}

				// The runnable reschedules itself every second only while playing, so updates stop
				// on pause or stop and must be posted again to restart.
				if (activity.audioService.isPlaying()) {
					// schedule next position update
					activity.seekBar.postDelayed(
							activity.progressUpdater, 1000L);
				}
			} else {
				// With no seek bar the display is refreshed instead and no further update is
				// scheduled.
				activity.refreshNowPlaying();
			}
		}
	}
}
