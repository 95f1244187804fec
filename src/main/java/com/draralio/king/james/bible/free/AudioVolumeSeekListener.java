/*
 * Handles user moves of a seek bar in Audio83626. The service seeks to the chosen progress only
 * when isPlayingHere is true, while the time label is always updated. Changes made by code, and
 * moves while no service is bound, are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class AudioVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83626 audio;
    AudioVolumeSeekListener(Audio83626 activity) { audio = activity; }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingHere()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio83626.formatTime(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
