/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading that value when
 * the runnable runs rather than when it is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3
    implements Runnable
{

    final Audio83672 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Audio83672 activity, ScrollView scrollview)
    {
        audio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
