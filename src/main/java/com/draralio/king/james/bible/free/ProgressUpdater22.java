/*
 * Updates Audio83642's seek bar and time label from the service's current position. While playing,
 * it reposts itself to run again one second later, so updates continue until playback stops. It
 * calls isDebugBuild when the seek bar is missing and does nothing without a service.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdater22 implements Runnable {
	final Audio83642 audio;
	
	ProgressUpdater22(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
		if (audio.mAudioService != null) {
        	if (audio.mSeekBar != null) {
                int position = audio.mAudioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    audio.mSeekBar.setProgress(position);
                    audio.setCurrentTime(Audio83642.formatTime(position));
                }
                else {
                    audio.mSeekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                
                if (audio.mAudioService.isPlaying()) {
                    // 1 * 1000 ms. No repost happens when the player is paused or stopped, which
                    // ends the update loop.
                    audio.mSeekBar.postDelayed(audio.mUpdateProgress, 1 * 1000);
                }
        	}
        	else {
        		Audio83642.isDebugBuild();
        	}
        }
        
    }
}
