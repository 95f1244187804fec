/*
 * Scrolls the given ScrollView to trackInfoScrollY with x fixed at 0. The field is read at run
 * time, so the newest stored offset applies rather than the one present at construction.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionTask83639 implements Runnable {
        final Audio83639 audio;
        final ScrollView scrollView;

        ScrollToPositionTask83639(Audio83639 audio, ScrollView scrollView) {
                this.audio = audio;
                this.scrollView = scrollView;
        }

        @Override
        public void run() {
                scrollView.scrollTo(0, audio.trackInfoScrollY);
        }
}
