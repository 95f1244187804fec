/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read when the
 * runnable runs rather than when it was created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

    final class ScrollToPositionRunnable5 implements Runnable {
        final ScrollView scrollView;
        final Audio83620 activity;

        ScrollToPositionRunnable5(final Audio83620 activity, final ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() {
            scrollView.scrollTo(0, activity.trackInfoScrollY);
        }
    }
