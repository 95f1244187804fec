/*
 * Seeks the player when the user drags the seek bar and updates the position text to match.
 */
package com.draralio.king.james.bible.free;

import android.widget.SeekBar;

final class SeekBarChangeListener2
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final Audio83673 audio;

    SeekBarChangeListener2(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Only user-driven changes act on the player, so progress set in code, as
        // ProgressUpdateRunnable5 does, causes no seek.
        if (flag && audio.audioService != null)
        {
            // The text still updates while the service is unbound; only the seek needs a bound
            // service.
            if (audio.isServiceBound())
            {
                audio.audioService.seekTo(i);
            }
            String s = Audio83673.access$3000(i);
            audio.setPositionText(s);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
