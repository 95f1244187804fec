/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is read at run
 * time, so a posted task uses the value current when it runs.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class SecondaryScrollToPositionTask implements Runnable {
    final Audio83618 audioActivity;
    final ScrollView scrollView;

    SecondaryScrollToPositionTask(Audio83618 activity, ScrollView sv) {
        audioActivity = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
