package com.draralio.king.james.bible.free;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable
{
    final Audio83640 activity;

    VisibilityToggleRunnable(Audio83640 activity)
    {
        this.activity = activity;
    }

    /**
     * Each run flips the current time label between visible and invisible, making it blink
     * when posted repeatedly.
     */
    public final void run()
    {
       if (this.activity.currentTimeView != null)
       {
           if (this.activity.trackInfoFlag)
           {
               this.activity.currentTimeView.setVisibility(View.VISIBLE);
           }
           else
           {
               this.activity.currentTimeView.setVisibility(View.INVISIBLE);
           }

           // Flipped only when the label exists, so a missing view leaves the phase unchanged.
           this.activity.trackInfoFlag = !this.activity.trackInfoFlag;
       }
    }
}
