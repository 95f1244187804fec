/*
 * Scrolls the given ScrollView to the Audio83663 screen's trackInfoScrollY with x at 0. The offset
 * is read at run time.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    ScrollToPositionRunnable(final Audio83663 player, final ScrollView sv) {
        this.player = player;
        this.sv = sv;
    }

    @Override
    public final void run() {
        sv.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio83663 player;
    final ScrollView sv;
}
