/*
 * Each run flips the current-time view between visible and invisible, using autoPlayEnabled as the
 * phase flag, so running it repeatedly makes the time blink.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class CursorBlinkRunnable implements Runnable
{
    final Audio83672 audio;

    CursorBlinkRunnable(Audio83672 audio)
    {
        this.audio = audio;
    }

    @Override
    public void run()
    {
        if (audio.timeCurrentView != null)
        {
            // The flag is read before it is flipped, so true shows the view now and the next run
            // hides it. While timeCurrentView is null, nothing happens and the flag keeps its
            // value.
            if (audio.autoPlayEnabled)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            audio.autoPlayEnabled = !audio.autoPlayEnabled;
        }
    }
}
