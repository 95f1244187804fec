package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

// Listener for seek bar changes
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83651 audio;

    SeekBarListener(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags react; programmatic setProgress calls from the update runnable are
        // ignored here.
        if (fromUser && audio.playerService != null) {
            // Seeks reach the service only while the playlist is playing, but the time label
            // always follows the drag.
            if (audio.isPlayingPlaylist()) {
                audio.playerService.seekTo(progress);
            }
            
            String timeText = Audio83651.access$3000(progress);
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
