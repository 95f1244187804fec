/*
 * Restores Audio83624's track-info scroll position by scrolling the given view to
 * trackInfoScrollY, read when it runs, with x fixed at zero.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class AudioScrollRunnable implements Runnable {
    final Audio83624 audio;
    final ScrollView scrollView;
    AudioScrollRunnable(Audio83624 activity, ScrollView sv) {
        audio = activity;
        scrollView = sv;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
