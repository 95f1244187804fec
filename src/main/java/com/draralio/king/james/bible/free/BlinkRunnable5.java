package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Each run toggles the view between visible and invisible, giving one step of a blink.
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
                audio.blinkingView.setVisibility(View.VISIBLE);
            } else
            {
                audio.blinkingView.setVisibility(View.INVISIBLE);
            }
            // XOR with true flips the flag.
            audio.blinkHidden = audio.blinkHidden ^ true;
        }
    }
}
