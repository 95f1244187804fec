/*
 * Forwards user drags on the Audio83623 seek bar while a service is bound: it seeks playback only
 * when a playlist is playing, and it always refreshes the time label.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class AltPlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    AltPlayerSeekBarListener(Audio83623 audio) {
        activity = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is skipped, so it never causes a
        // seek back into the service.
        if (!fromUser || activity.audioService == null)
            return;
        if (activity.isPlayingPlaylist())
            activity.audioService.seekTo(i);
        activity.setCurrentTime(Audio83623.formatTime(i));
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    final Audio83623 activity;
}
