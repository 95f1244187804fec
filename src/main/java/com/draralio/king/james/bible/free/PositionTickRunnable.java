/*
 * Copies the service's playback position into Audio83674's seek bar and time label. It repeats
 * every 1000 ms while the service reports playing. With no service it returns at once. With no
 * seek bar it calls Audio83674.access$4000() instead.
 */
package com.draralio.king.james.bible.free;

// Runnable for updating seekbar position
final class PositionTickRunnable implements Runnable {

    final Audio83674 player;

    PositionTickRunnable(Audio83674 p) {
        player = p;
    }

    public final void run() {
        if (player.audioService == null) {
            return;
        }
        
        if (player.seekBar == null) {
            Audio83674.access$4000();
            return;
        }
        
        int position = player.audioService.getCurrentPosition();
        
        // A position of -1 is still passed to setProgress, but the label shows 0:00 rather than a
        // formatted time.
        if (position != -1) {
            player.seekBar.setProgress(position);
            player.setCurrentTimeText(Audio83674.formatTime(position));
        } else {
            player.seekBar.setProgress(position);
            player.setCurrentTimeText("0:00");
        }
        
        if (player.audioService.isPlaying()) {
            player.seekBar.postDelayed(player.positionUpdater, 1000);
        }
    }
}
