/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY, reading that value
 * when run rather than when constructed.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio83619 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio83619 audio83619, ScrollView scrollView) {
        this.activity = audio83619;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
