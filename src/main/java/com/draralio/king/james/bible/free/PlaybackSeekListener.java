/*
 * Turns user drags on the seek bar into seeks on Audio83637's audio service and updates the
 * elapsed-time label; progress changes made by code are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83637 activity;

    PlaybackSeekListener(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && this.activity.audioService != null) {
            // Seeking needs a bound service, but the time label follows the thumb even when the
            // service is not bound.
            if(this.activity.isServiceBound()) {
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
