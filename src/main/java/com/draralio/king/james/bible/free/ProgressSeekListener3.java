/*
 * Turns user drags on the seek bar into seeks and time-label updates; the fromUser check ignores
 * progress set by code.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio83619 activity;

    ProgressSeekListener3(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The label follows the drag even when this screen's playlist is not the one playing,
            // but the service seeks only when isPlayingPlaylist is true.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(position);
            }
            this.activity.setCurrentTime(Audio83619.formatTime(position));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
