package com.draralio.king.james.bible.free;

/**
 * Runnable for handling progress updates.
 */
final class PlayerProgressTask implements Runnable {
	
	final Audio83663 audio; 

	/**
	 * Constructor.
	 * @param audio Audio
	 */
	PlayerProgressTask(Audio83663 audio) {
		this.audio = audio;
	}

	@Override
	public void run() {
		// A position of -1 means none is known. The bar gets -1 and the text shows "0:00".
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				final int pos = this.audio.audioService.getCurrentPosition();
				if (pos != -1) {
		            this.audio.seekBar.setProgress(pos);
					final String posText = Audio83663.formatTime(pos);
		            this.audio.setPositionText(posText);
				} else {
					this.audio.seekBar.setProgress(pos);
					this.audio.setPositionText("0:00");
				}
	            // Reposts itself every 1000 ms only while playing.
	            if (this.audio.audioService.isPlaying()) {
	            	// Re-schedule this task if the player is still playing
	                this.audio.seekBar.postDelayed(this.audio.progressUpdateTask, 1000);
	            }
			}
		}
	}
}
