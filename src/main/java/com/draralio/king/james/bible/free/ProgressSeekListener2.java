/*
 * Turns user drags on the seek bar into seeks on Audio83672's service and updates the time label.
 * Progress changes made in code, and touch start and stop, are ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

/**
 * Seek bar progress is in milliseconds, matching the service position and TimeFormat.format.
 */
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio83672 audio;

    ProgressSeekListener2(Audio83672 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Without a service, a drag neither seeks nor updates the label.
        if (fromUser && audio.service != null)
        {
            // A seek happens only while isPlayingPlaylist is true, but the label updates either
            // way. For example, progress 65000 goes unchanged to both seekTo and
            // TimeFormat.format.
            if (audio.isPlayingPlaylist())
                audio.service.seekTo(progress);

            /**
             * Format the time for display.
             */
            String timeStr = TimeFormat.format(progress);
            audio.setCurrentTime(timeStr);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
