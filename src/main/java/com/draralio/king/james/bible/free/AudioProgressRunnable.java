/*
 * Sets the seek bar and time label from the service's position, then reposts progressTick one
 * second later while the service is playing, so updates repeat until playback stops. A position of
 * -1 still goes to the seek bar, but the label shows 0:00. Without a seek bar only the
 * notification is refreshed.
 */
package com.draralio.king.james.bible.free;

final class AudioProgressRunnable implements Runnable {
    final Audio83625 audio;
    AudioProgressRunnable(Audio83625 activity) { audio = activity; }
    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getCurrentPosition();
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio83625.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressTick, 1000L);
                }
            } else {
                Audio83625.updateNotification();
            }
        }
    }
}
