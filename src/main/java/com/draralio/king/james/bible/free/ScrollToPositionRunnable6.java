/*
 * Scrolls the given ScrollView back to the saved trackInfoScrollY of an Audio83621 screen, keeping
 * x at 0. The offset is read when the runnable runs, not when it is constructed.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    ScrollToPositionRunnable6(Audio83621 audio, ScrollView scrollview) {
        activity = audio;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    final Audio83621 activity;
    final ScrollView scrollView;
}
