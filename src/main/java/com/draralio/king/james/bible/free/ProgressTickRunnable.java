/*
 * Copies the playback position from the service into Audio83675's seek bar and time label. The
 * next update is queued 1000 ms later only while isPlaying() is true. A null seek bar diverts to
 * Audio83675.access$4000().
 */
package com.draralio.king.james.bible.free;

// Progress update runnable
final class ProgressTickRunnable implements Runnable {

    final Audio83675 player;

    ProgressTickRunnable(Audio83675 p) {
        player = p;
    }

    public final void run() {
        if (player.audioService == null) {
            return;
        }
        
        if (player.seekBar == null) {
            Audio83675.access$4000();
            return;
        }
        
        int time = player.audioService.getCurrentPosition();
        
        // A value of -1 still reaches setProgress, but the label reads 0:00 instead of formatTime
        // output.
        if (time != -1) {
            player.seekBar.setProgress(time);
            player.setCurrentTimeText(Audio83675.formatTime(time));
        } else {
            player.seekBar.setProgress(time);
            player.setCurrentTimeText("0:00");
        }
        
        if (player.audioService.isPlaying()) {
            player.seekBar.postDelayed(player.positionUpdater, 1000);
        }
    }
}
