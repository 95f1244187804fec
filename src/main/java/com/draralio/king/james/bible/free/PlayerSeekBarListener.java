/*
 * Handles user drags on an Audio83665 seek bar. It seeks the audio service only when playback
 * comes from the playlist, and updates the time label for every accepted drag.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    PlayerSeekBarListener(final Audio83665 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Changes not made by the user are ignored, as is any drag while no service is set.
        if (fromUser && player.audioService != null) {
            if (player.isPlayingFromPlaylist()) {
                player.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek happens; progress goes to formatTime
            // unchanged.
            player.setCurrentTimeText(Audio83665.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    final Audio83665 player;
}
