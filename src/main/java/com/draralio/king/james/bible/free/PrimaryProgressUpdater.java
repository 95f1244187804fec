/*
 * Refreshes the seek bar and time label from the player's position. It posts progressUpdater again
 * after 1000 ms only while playing, so the loop ends once playback stops. With no player nothing
 * happens, and with no seek bar clearPositionDisplay is called.
 */
package com.draralio.king.james.bible.free;

final class PrimaryProgressUpdater implements Runnable {
    final Audio83617 audioActivity;

    PrimaryProgressUpdater(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void run() {
        if (audioActivity.playerService != null) {
            if (audioActivity.seekBar != null) {
                int position = audioActivity.playerService.getCurrentPosition();
                // A position of -1 is still passed to the bar, but the label shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime(Audio83617.formatTime(position));
                } else {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime("0:00");
                }
                if (audioActivity.playerService.isPlaying()) {
                    audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000L);
                }
            } else {
                Audio83617.clearPositionDisplay();
            }
        }
    }
}
