/*
 * Restores the vertical offset saved in trackInfoScrollY on the given ScrollView, always at
 * horizontal position 0.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3 implements Runnable 
{

    ScrollToBottomRunnable3(Audio83622 audio, ScrollView scrollview)
    {
        activity = audio;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio83622 activity;
    final ScrollView scrollView;
}
