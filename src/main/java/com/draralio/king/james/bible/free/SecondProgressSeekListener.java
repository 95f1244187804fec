/*
 * Seek bar listener for the Audio83671 screen; only user drags act, and the two touch callbacks do
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SecondProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83671 audio;

    SecondProgressSeekListener(Audio83671 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Playback seeks only when isPlayingThisPlaylist() holds, yet the time label follows any
        // user drag while the service is bound.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(Audio83671.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
