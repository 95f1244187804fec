/*
 * Reacts only to user drags on the seek bar, and only while a service is bound. Progress set from
 * code is ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarChangeListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio83636 activity;

    SeekBarChangeListener3(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service seeks only when it is playing this activity's playlist, but the time
            // label always follows the thumb.
            if (activity.isServicePlayingPlaylist()) {
                activity.audioService.seekTo(i);
            }
            activity.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
