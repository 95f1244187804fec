/*
 * Scrolls the given ScrollView to Audio83668's trackInfoScrollY, with x fixed at 0. The value is
 * read at run time, not captured at construction.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask4
    implements Runnable
{
    final Audio83668 audio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionTask4(Audio83668 audio, ScrollView view)
    {
        this.audio = audio;
        scrollView = view;
    }
}
