package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Toggles the time label between visible and invisible on each run to make it blink.
 */
final class BlinkRunnable3
    implements Runnable
{
    final Audio83669 audio;

    @Override
    public final void run()
    {
        boolean next = false;
        if(audio.timeCurrentView != null)
        {
            if(audio.headerVisible)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag is inverted after it is applied, so the next run shows the opposite state.
            if(!audio.headerVisible)
                next = true;
            audio.headerVisible = next;
        }
    }

    BlinkRunnable3(Audio83669 audio)
    {
        this.audio = audio;
    }
}
