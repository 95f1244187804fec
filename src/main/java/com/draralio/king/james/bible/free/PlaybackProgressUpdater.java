/*
 * Sets the seek bar and time label from the service's current position. It posts itself again
 * after one second while playback continues, so a single post keeps the updates going.
 */
package com.draralio.king.james.bible.free;

final class PlaybackProgressUpdater implements Runnable {
    final Audio83635 audio;

    PlaybackProgressUpdater(Audio83635 audio1) {
        super();
        audio = audio1;
    }

    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        if (audio.seekBar != null) {
            int i = audio.audioService.getCurrentPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (i == -1) {
                audio.seekBar.setProgress(i);
                audio.setCurrentTime("0:00");
            } else {
                audio.seekBar.setProgress(i);
                audio.setCurrentTime(TimeFormat.format(i));
            }
            if (audio.audioService.isPlaying()) {
                audio.seekBar.postDelayed(audio.seekRunnable, 1000L);
            }
        } else {
            Audio83635.access$4000();
        }
    }
}
