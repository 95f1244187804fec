/*
 * Scrolls the view vertically to Audio83671.trackInfoScrollY with a horizontal offset of zero. The
 * offset is read when run, not when the runnable is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
    final Audio83671 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio83671 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
