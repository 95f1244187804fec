package com.draralio.king.james.bible.free;

/**
 * Runnable for handling progress updates.
 */
final class ProgressUpdateTask3 implements Runnable {
	
	final Audio83662 audio; 

	/**
	 * Constructor.
	 * @param audio Audio
	 */
	ProgressUpdateTask3(Audio83662 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		// A position of -1 means no position is known. The bar is still set to -1 and the text
		// shows "0:00".
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int pos = this.audio.audioService.getCurrentPosition();
				if (pos != -1) {
		            this.audio.seekBar.setProgress(pos);
					final String posText = Audio83662.formatTime(pos);
		            this.audio.setCurrentTime(posText);
				} else {
					this.audio.seekBar.setProgress(pos);
					this.audio.setCurrentTime("0:00");
				}
	            // The task reposts itself every 1000 ms only while playing; once playback stops
	            // the updates stop until it is posted again.
	            if (this.audio.audioService.isPlaying()) {
	            	// Re-schedule this task if the player is still playing
	                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
	            }
			}
		}
	}
}
