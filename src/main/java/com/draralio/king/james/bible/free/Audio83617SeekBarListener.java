package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Lets the user seek Audio83617's track by dragging the seek bar.
 */
final class Audio83617SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio83617 audioActivity;

    Audio83617SeekBarListener(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the service only seeks while it plays this playlist.
        if (fromUser && audioActivity.playerService != null) {
            if (audioActivity.isPlaylistActive()) {
                audioActivity.playerService.seekTo(progress);
            }
            // The time text tracks the drag even when no seek happens, since this line sits
            // outside the isPlaylistActive check.
            audioActivity.setCurrentTime(Audio83617.formatTime(progress));
        }
    }

    /**
     * Drag start and end need no handling, because each progress change already seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
