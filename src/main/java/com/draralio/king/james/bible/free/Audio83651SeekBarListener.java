/*
 * Seeks the player service as the user drags the seek bar, but only while the activity's playlist
 * is the one the service is playing. The time text follows the drag either way.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// Listener for seek bar changes
final class Audio83651SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83651 audio;

    Audio83651SeekBarListener(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so the
        // progress updater's own updates never cause a seek.
        if (fromUser && audio.playerService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.playerService.seekTo(progress);
            }
            
            String timeText = TimeFormat.format(progress);
            audio.setCurrentTimeText(timeText);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
