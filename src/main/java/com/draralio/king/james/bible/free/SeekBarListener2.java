/*
 * Same drag handling for Audio83655. A user drag seeks the service only while isPlayingPlaylist is
 * true, and updates the time text whenever the service is bound. Progress changes made in code are
 * ignored.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener2
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarListener2(Audio83655 audio8365)
    {
        audio = audio8365;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && audio.audioService != null)
        {
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(i);
            audio.setCurrentTime(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio83655 audio;
}
