package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Slider handler where progress is the playback position in the same units as seekTo and
 * formatTime.
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83670 audio;

    ProgressSeekListener(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        /* Seeks playback when user drags the slider. Only seeks if playlist is active. */
        if (fromUser && this.audio.audioService != null) {
            // The time label still follows the drag when the service plays another playlist; only
            // the seek is skipped.
            if (this.audio.isServicePlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio83670.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        /* Called when user begins dragging the seek bar. No action required. */
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        /* Called when user stops dragging the seek bar. No action required. */
    }
}
