/*
 * Handles user drags on Audio83638's seek bar: the new progress goes to the audio service and to
 * the elapsed-time label, while changes not made by the user are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class PlaybackSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio83638 activity;

    PlaybackSeekListenerB(Audio83638 audio83638) {
        this.activity = audio83638;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && this.activity.audioService != null) {
            // The seek is sent only when isPlayingPlaylist is true; the label is updated either
            // way so it keeps up with the thumb.
            if(this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
