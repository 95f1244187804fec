package com.draralio.king.james.bible.free;

/**
 * Runnable that toggles the visibility of the current-time view between shown and hidden on each
 * run.
 */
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
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the layout space, so the
            // view can blink without shifting.
            if(audio.autoAdvanceEnabled)
                audio.timeCurrentView.setVisibility(0);
            else
                audio.timeCurrentView.setVisibility(4);
            Audio83654 audio83654 = audio;
            boolean flag;
            // Inverts the flag, so the next run picks the other state.
            if(!audio.autoAdvanceEnabled)
                flag = true;
            else
                flag = false;
            audio83654.autoAdvanceEnabled = flag;
        }
    }

    final Audio83654 audio;
}
