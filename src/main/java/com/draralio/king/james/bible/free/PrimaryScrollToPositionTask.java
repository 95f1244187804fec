/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is read when the
 * task runs, not when it is built, so a posted task uses the latest value.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class PrimaryScrollToPositionTask implements Runnable {
    final Audio83617 audioActivity;
    final ScrollView scrollView;

    PrimaryScrollToPositionTask(Audio83617 activity, ScrollView sv) {
        audioActivity = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
