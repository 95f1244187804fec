package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Each run flips the time label between visible and invisible; the field seekBarTracking
 * holds the blink phase.
 */
final class BlinkVisibilityRunnable2 implements Runnable
{

    BlinkVisibilityRunnable2(Audio83622 audio)
    {
        activity = audio;
    }

    public final void run()
    {
        if(activity.currentTimeView != null)
        {
            if(activity.seekBarTracking)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.seekBarTracking = !activity.seekBarTracking;
        }
    }

    final Audio83622 activity;
}
