/*
 * Refreshes the seek bar and current time text from the player's position. While the player is
 * playing it posts seekUpdateRunnable again after 1000 ms; once playback is paused or stopped, no
 * repost happens.
 */
package com.draralio.king.james.bible.free;

// ================================================================================
// Progress updater
// ================================================================================

final class ProgressUpdater5 implements Runnable {

	final Audio83652 activity;
	
	ProgressUpdater5(Audio83652 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if(activity.playerService != null) {
			if(activity.seekBar != null) {
				final int currentPosition = activity.playerService.getCurrentPosition();
				// A position of -1 is still passed to the seek bar, but the time text shows 0:00
				// instead of a formatted value.
				if(currentPosition != -1) {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText(Audio83652.formatTime(currentPosition));
				}
				else {
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTimeText("0:00");
				}
				if(activity.playerService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdateRunnable, 1000);
				}
			}
			else {
				// Without a seek bar, only the playback state is updated.
				Audio83652.updatePlaybackState();
			}
		}
	}
	
}
