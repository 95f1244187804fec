/*
 * Reacts only to user drags. It seeks the service only while a playlist is playing, but updates
 * the time text for any drag while the service is bound. Progress set in code, as the ticker does,
 * has fromUser false and so causes no seek.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener
        implements android.widget.SeekBar.OnSeekBarChangeListener
{
    SeekBarListener(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        if(flag && audio.audioService != null)
        {
            if(audio.isPlaylistPlaying())
                audio.audioService.seekTo(i);
            audio.setCurrentTimeText(TimeFormat.format(i));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio83654 audio;
}
