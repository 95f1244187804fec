/*
 * Pushes the playback position into the seek bar and the time label. While the service is playing,
 * it reposts audio.progressUpdater on the seek bar after 1000 ms, so the updates stop once
 * playback stops.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateTask6 implements Runnable {
        final Audio83639 audio;

        ProgressUpdateTask6(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void run() {
                // With no service it returns without rescheduling.
                if (audio.audioService == null) {
                    return;
                }
                if (audio.seekBar != null) {
                    int pos = audio.audioService.getCurrentPosition();
                    // A position of -1 still goes to setProgress, but the label shows 0:00 instead
                    // of a formatted -1.
                    if (pos != -1) {
                        audio.seekBar.setProgress(pos);
                        audio.setCurrentTime(Audio83639.formatTime(pos));
                    } else {
                        audio.seekBar.setProgress(pos);
                        audio.setCurrentTime("0:00");
                    }
                    if (audio.audioService.isPlaying()) {
                        audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                    }
                } else {
                    Audio83639.falseConstant();
                }
        }
}
