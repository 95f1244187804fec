package com.draralio.king.james.bible.free;

/**
 * Refreshes the seek bar and time label, reposting every second only while playing.
 */
final class ProgressUpdater22 implements Runnable {
	final Audio83642 audio;
	
	ProgressUpdater22(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
		if (audio.audioService != null) {
        	if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 means nothing is loaded, so the label shows zero time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio83642.access$3000(position));
                }
                else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                
                if (audio.audioService.isPlaying()) {
                    // Stopping or pausing ends the loop; it must be posted again to restart.
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1 * 1000);
                }
        	}
        	else {
        		Audio83642.access$4000();
        	}
        }
        
    }
}
