/*
 * Each run inverts autoAdvanceEnabled and sets timeCurrentView's visibility from the old value.
 * Example: when true, the view becomes VISIBLE and the flag turns false; the next run hides the
 * view and sets the flag back to true.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class ProgressCallback
        implements Runnable
{
    ProgressCallback(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void run()
    {
        if(audio.timeCurrentView != null)
        {
            // View.INVISIBLE keeps the layout space, so the view can blink without shifting.
            if(audio.autoAdvanceEnabled)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            // flag is just the negation of the current value.
            boolean flag;
            if(!audio.autoAdvanceEnabled)
                flag = true;
            else
                flag = false;
            audio.autoAdvanceEnabled = flag;
        }
    }

    final Audio83654 audio;
}
