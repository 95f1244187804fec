/*
 * Scrolls the given ScrollView to player.trackInfoScrollY with x fixed at 0. The offset is read
 * when run() executes, not when the runnable is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Runnable to restore scroll position
final class ScrollViewDelayedRunnable implements Runnable {

    final Audio83674 player;
    final ScrollView scrollView;

    ScrollViewDelayedRunnable(Audio83674 p, ScrollView sv) {
        player = p;
        scrollView = sv;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
