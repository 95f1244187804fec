/*
 * Refreshes the seek bar and time label from the player's position. It posts progressUpdater again
 * after 1000 ms only while playing, so the loop stops once playback does. With no player nothing
 * happens, and with no seek bar syncPlaybackState is called instead.
 */
package com.draralio.king.james.bible.free;

final class SecondaryProgressUpdater implements Runnable {
    final Audio83618 audioActivity;

    SecondaryProgressUpdater(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.playerService != null) {
            if (audioActivity.seekBar != null) {
                int position = audioActivity.playerService.getCurrentPosition();
                // A position of -1 still reaches the bar unchanged, but the label shows "0:00"
                // rather than a formatted time.
                if (position != -1) {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime(Audio83618.formatTime(position));
                } else {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime("0:00");
                }
                if (audioActivity.playerService.isPlaying()) {
                    audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000L);
                }
            } else {
                Audio83618.syncPlaybackState();
            }
        }
    }
}
