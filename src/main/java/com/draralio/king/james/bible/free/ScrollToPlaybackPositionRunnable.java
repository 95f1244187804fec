/*
 * Scrolls the given ScrollView to the Audio83664 screen's trackInfoScrollY with x at 0. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPlaybackPositionRunnable implements Runnable {
    ScrollToPlaybackPositionRunnable(final Audio83664 player, final ScrollView sv) {
        this.player = player;
        this.sv = sv;
    }

    @Override
    public final void run() {
        sv.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio83664 player;
    final ScrollView sv;
}
