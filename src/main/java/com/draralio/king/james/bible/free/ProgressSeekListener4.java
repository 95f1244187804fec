/*
 * Turns user drags of the seek bar into seeks on the Audio83630 playback service and updates the
 * time text to match. Touch start and stop need no handling.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio83630 activity;
    
    ProgressSeekListener4(Audio83630 audio) {
        activity = audio;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress, such as those from the periodic progress refresh, arrive with
        // fromUser false and are ignored, so they never trigger a seek.
        if (fromUser) {
            if (activity.audioService != null) {
                // Seek only when the activity allows it; the time display is always updated
                if (activity.isActive()) {
                    activity.audioService.seekTo(progress);
                }
                
                activity.setTimeText(Audio83630.formatTime(progress));
            }
        }
    }
     
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
     
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
