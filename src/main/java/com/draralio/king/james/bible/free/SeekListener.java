/*
 * Seeks the player when the user drags the seek bar. Changes made from code, or made with no
 * player, are ignored. The time label follows the drag even when isPlayerVisible is false and no
 * seek happens. Example: dragging to 30000 seeks to 30000 and shows formatTime(30000).
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83618 audioActivity;

    SeekListener(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audioActivity.playerService != null) {
            if (audioActivity.isPlayerVisible()) {
                audioActivity.playerService.seekTo(progress);
            }
            audioActivity.setCurrentTime(Audio83618.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
