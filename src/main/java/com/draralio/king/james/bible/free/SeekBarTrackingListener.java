/*
 * Turns user drags on Audio83675's seek bar into seeks on the playback service. Calls to
 * setProgress from code arrive with fromUser false and are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// Seekbar tracking listener
final class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener {

    final Audio83675 player;

    SeekBarTrackingListener(Audio83675 p) {
        player = p;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((fromUser) && (player.audioService != null)) {
            // The label still shows the dragged time when isServicePlayingPlaylist() is false.
            // Only the seek is withheld.
            if (player.isServicePlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            
            player.setCurrentTimeText(Audio83675.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
