/*
 * Seeks the player when the user drags the seek bar and mirrors the dragged position in the time
 * text. The touch start and stop callbacks do nothing.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarListener5
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Audio83669 audio;

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Calls to setProgress from code arrive with fromUser false, so progress updates never
        // feed back into a seek.
        if(fromUser && audio.audioService != null)
        {
            // The seek happens only while a playlist is playing, but the time text follows the
            // drag either way.
            if(audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(Audio83669.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    SeekBarListener5(Audio83669 audio)
    {
        this.audio = audio;
    }
}
