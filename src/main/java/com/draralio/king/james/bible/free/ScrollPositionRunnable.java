/*
 * Moves the track-info ScrollView back to horizontal offset 0 and vertical offset
 * trackInfoScrollY, reading that offset when it runs rather than when it is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
    final Audio83635 audio;
    final ScrollView scrollView;

    ScrollPositionRunnable(Audio83635 audio1, ScrollView scrollview) {
        super();
        audio = audio1;
        scrollView = scrollview;
    }

    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
