/*
 * Seek bar listener for Audio83622: user drags seek the service only while a playlist is playing,
 * but they update the time label whenever a service is bound.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class PlayerSeekBarListener3 implements SeekBar.OnSeekBarChangeListener 
{

    PlayerSeekBarListener3(Audio83622 audio)
    {
        activity = audio;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
    {
        // Changes made by code, such as the timed setProgress updates, arrive with fromUser false
        // and are skipped.
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(i);
            activity.setCurrentTime(Audio83622.formatTime(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio83622 activity;
}
