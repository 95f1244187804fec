/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY; the offset is read when
 * run executes, not when the runnable is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable
{
    final Audio83640 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable11(Audio83640 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run()
    {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
