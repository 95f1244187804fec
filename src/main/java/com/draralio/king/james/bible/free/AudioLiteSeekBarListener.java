/*
 * Turns user drags on a seek bar into seeks on the activity's audio service and keeps the current
 * time label in step; progress changes not made by touch are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class AudioLiteSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio83641 activity;

    AudioLiteSeekBarListener(Audio83641 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
    {
        if (!fromTouch)
            return;

        if (this.activity.audioService == null)
            return;

        // Only the activity's own playing playlist is seeked, but the time label is updated either
        // way from the value Audio83641.access$3000 derives from progress.
        if (this.activity.isPlayingFromPlaylist())
        {
            this.activity.audioService.seekTo(progress);
        }

        this.activity.setCurrentTime(Audio83641.access$3000(progress));
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
