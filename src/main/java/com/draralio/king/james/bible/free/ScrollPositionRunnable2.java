/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY. The offset is read from Audio83636
 * at run time, so later changes before the run are honoured.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollPositionRunnable2 implements Runnable {
    final Audio83636 activity;
    final ScrollView scrollView;

    ScrollPositionRunnable2(Audio83636 audio83636, ScrollView scrollview) {
        super();
        activity = audio83636;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
