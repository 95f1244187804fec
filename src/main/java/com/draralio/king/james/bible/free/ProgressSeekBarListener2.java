/*
 * Turns user drags on the progress seek bar into seeks on the activity's audio service and updates
 * the time label; progress changes not made by the user are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class ProgressSeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio83640 activity;

    ProgressSeekBarListener2(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int position, boolean fromUser)
    {
        if (!fromUser)
            return;

        if (this.activity.audioService == null)
            return;

        // Only the service's current playlist is seeked, but the label follows the drag either
        // way, formatted by TimeFormat.format.
        if (this.activity.isPlayingThisPlaylist())
        {
            this.activity.audioService.seekTo(position);
        }

        this.activity.setCurrentTime(TimeFormat.format(position));
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
