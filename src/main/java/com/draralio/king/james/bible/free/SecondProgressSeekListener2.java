/*
 * Turns user drags on Audio83620's seek bar into seeks and time-label updates; changes made by
 * code fail the fromUser check.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SecondProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio83620 activity;

    SecondProgressSeekListener2(Audio83620 audio83620) {
        this.activity = audio83620;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The label tracks the drag even when this screen is not the one playing, but the
            // service seeks only when isPlayingHere is true.
            if (this.activity.isPlayingHere()) {
                this.activity.audioService.seekTo(position);
            }
            this.activity.setCurrentTime(Audio83620.formatTime(position));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
