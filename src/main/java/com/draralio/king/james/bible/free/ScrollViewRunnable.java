/*
 * Moves the ScrollView to Audio83673's saved trackInfoScrollY with x kept at 0. The offset is read
 * at run time, not at construction.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Runnable to restore scroll position
final class ScrollViewRunnable implements Runnable {

    final Audio83673 player;
    final ScrollView scrollView;

    ScrollViewRunnable(Audio83673 p, ScrollView sv) {
        player = p;
        scrollView = sv;
    }

    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
