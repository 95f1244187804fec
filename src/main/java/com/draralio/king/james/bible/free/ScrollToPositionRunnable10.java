/*
 * Scrolls the given ScrollView to Audio83637's trackInfoScrollY with x fixed at 0, reading that
 * offset when it runs rather than when it is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10 implements Runnable {
    final Audio83637 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable10(Audio83637 audio83637, ScrollView scrollView) {
        this.activity = audio83637;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
