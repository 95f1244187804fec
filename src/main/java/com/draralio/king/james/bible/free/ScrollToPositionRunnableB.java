/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY offset, with x always 0;
 * ShowTrackRunnableB resets that offset to 0 for each new track.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// Runnable for restoring the track info scroll position
final class ScrollToPositionRunnableB implements Runnable {
    final Audio83651 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Audio83651 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
