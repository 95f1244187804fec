/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in trackInfoScrollY, read when run
 * rather than when constructed.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollRunnable
        implements Runnable
{
    ScrollRunnable(Audio83654 audio83654, ScrollView scrollview)
    {
        audio = audio83654;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio83654 audio;
    final ScrollView scrollView;
}
