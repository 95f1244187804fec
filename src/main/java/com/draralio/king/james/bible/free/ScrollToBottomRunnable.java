/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY; with that offset reset to 0 by the
 * track info handlers, it shows the top.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Audio83670 audio;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Audio83670 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
