/*
 * Scrolls the given ScrollView to x 0 and the activity's saved infoScrollY offset, read at run
 * time rather than when the runnable is built.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
    final Audio83629 activity;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable8(Audio83629 audio, ScrollView view) {
        activity = audio;
        scrollView = view;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
