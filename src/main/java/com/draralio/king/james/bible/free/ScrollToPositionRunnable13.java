/*
 * Scrolls Audio83650's track info view back vertically, reading the saved offset when it runs.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Runnable for restoring the track info scroll position
final class ScrollToPositionRunnable13 implements Runnable {
    final Audio83650 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable13(Audio83650 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // x stays 0; only the saved vertical position is restored.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
