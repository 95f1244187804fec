package com.draralio.king.james.bible.free;

/**
 * Each run toggles the view between visible (0) and invisible (4), giving one step of a blink.
 */
final class BlinkRunnable5
    implements Runnable
{

    final Audio83673 audio;

    BlinkRunnable5(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        if (audio.blinkingView != null)
        {
            if (audio.blinkHidden)
            {
                audio.blinkingView.setVisibility(0);
            } else
            {
                audio.blinkingView.setVisibility(4);
            }
            // XOR with true flips the flag.
            audio.blinkHidden = audio.blinkHidden ^ true;
        }
    }
}
