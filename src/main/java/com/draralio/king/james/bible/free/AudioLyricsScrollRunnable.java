/*
 * Scrolls the given ScrollView vertically to the activity's trackInfoScrollY with x kept at zero;
 * the offset is read when the runnable runs, not when it is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class AudioLyricsScrollRunnable implements Runnable {
    final Audio83625 audio;
    final ScrollView scrollView;
    AudioLyricsScrollRunnable(Audio83625 activity, ScrollView sv) {
        audio = activity;
        scrollView = sv;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
