/*
 * Updates Audio83641's seek bar and current-time text from the service position. While playing, it
 * schedules itself again after 1000 ms, so the display keeps ticking until playback halts. It
 * calls access$4000 when the seek bar is null and does nothing without a service.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdater4 implements Runnable {
	final Audio83641 audio;
	
	ProgressUpdater4(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
		if (audio.audioService != null) {
        	if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                // On -1 the bar still receives -1, while the label falls back to 0:00 rather than
                // a formatted value.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio83641.access$3000(position));
                }
                else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                // Only a playing service reposts, so pausing or stopping ends the loop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
        	}
        	else {
        		Audio83641.access$4000();
        	}
        }
        
    }
}
