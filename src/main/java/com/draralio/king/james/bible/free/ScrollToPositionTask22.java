/*
 * Scrolls the given ScrollView vertically to trackInfoScrollY, with x fixed at 0. The offset is
 * read when the task runs, not when it is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask22
    implements Runnable
{
    final Audio83669 audio;
    final ScrollView scrollView;

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }

    ScrollToPositionTask22(Audio83669 audio, ScrollView view)
    {
        this.audio = audio;
        scrollView = view;
    }
}
