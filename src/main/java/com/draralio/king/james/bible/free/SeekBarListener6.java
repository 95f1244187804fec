/*
 * Turns user drags on Audio83674's seek bar into seeks on the playback service. Progress set from
 * code arrives with fromUser false and is ignored, so only drags seek.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// SeekBar change listener
final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {

    final Audio83674 player;

    SeekBarListener6(Audio83674 p) {
        player = p;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((fromUser) && (player.audioService != null)) {
            // The time label follows the drag even when isPlaylistActive() is false. Only the seek
            // itself is skipped.
            if (player.isPlaylistActive()) {
                player.audioService.seekTo(progress);
            }
            
            player.setCurrentTimeText(Audio83674.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
