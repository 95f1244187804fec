/*
 * Refreshes an Audio83664 screen's seek bar. It reads the service position, sets the bar and time
 * label, and reposts player.seekUpdater with a 1000 ms delay while the service is playing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateRunnable implements Runnable {
    ProgressUpdateRunnable(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no service there is no update and no repost.
        if (player.audioService != null) {
            if (player.seekBar != null) {
                //Get current position
                int curr = player.audioService.getCurrentPosition();
    
                //Set seek bar progress
                if (curr != -1) {
                    player.seekBar.setProgress(curr);
                    player.setCurrentTime(TimeFormat.format(curr));
                }
                else {
                    // Reached only for -1: the bar still receives -1, but the label shows 0:00
                    // instead of a formatted value.
                    player.seekBar.setProgress(curr);
                    player.setCurrentTime("0:00");
                }
    
                //Set timer update thread to run a second later again
                if (player.audioService.isPlaying()) {
                    // The chain stops once the service is not playing, so a later start must post
                    // the updater again.
                    player.seekBar.postDelayed(player.seekUpdater, 1000);
                }
            }
            else {
                // With no seek bar, Audio83664.access$4000() is called and nothing is reposted.
                Audio83664.access$4000();
            }
        }
    }

    final Audio83664 player;
}
