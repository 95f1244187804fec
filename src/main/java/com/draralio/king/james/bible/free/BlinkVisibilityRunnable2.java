package com.draralio.king.james.bible.free;

/**
 * Each run flips the time label between visible (0) and invisible (4); the field seekBarTracking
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
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            activity.seekBarTracking = !activity.seekBarTracking;
        }
    }

    final Audio83622 activity;
}
