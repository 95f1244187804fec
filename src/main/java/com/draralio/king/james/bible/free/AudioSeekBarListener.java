/*
 * Handles user drags on the Audio83625 seek bar. The service seeks to the new progress only when
 * isPlayingHere is true, but the time label always follows the drag. Changes made by code, and
 * drags while no service is bound, are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83625 audio;
    AudioSeekBarListener(Audio83625 activity) { audio = activity; }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingHere()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio83625.formatTime(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
