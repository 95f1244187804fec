/*
 * Turns user drags on the seek bar into seeks on the playback service and updates the elapsed-time
 * text. Changes made in code are ignored, and touch start and stop do nothing.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class Audio83666SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio83666 audio;
    
    Audio83666SeekBarListener(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // The time text follows the thumb even when no playlist is playing, but a seek is only
            // sent when isPlayingPlaylist is true.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setTimeCurrent(Audio83666.formatTime(progress));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
