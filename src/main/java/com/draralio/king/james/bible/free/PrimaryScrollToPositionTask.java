package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; posting it lets the scroll view lay out first.
 */
final class PrimaryScrollToPositionTask implements Runnable {
    final AudioActivity audioActivity;
    final ScrollView scrollView;

    PrimaryScrollToPositionTask(AudioActivity activity, ScrollView sv) {
        audioActivity = activity;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
