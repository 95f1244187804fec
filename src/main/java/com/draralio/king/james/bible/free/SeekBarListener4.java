/*
 * Handles user drags on an Audio83664 seek bar. It seeks only while the playlist is active and
 * shows the dragged time through TimeFormat.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener4(final Audio83664 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes not made by the user are ignored, as are drags while no service is set.
        if (fromUser && player.audioService != null) {
            if (player.isPlaylistActive()) {
                player.audioService.seekTo(progress);
            }
            // The label updates even when no seek was made.
            player.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    final Audio83664 player;
}
