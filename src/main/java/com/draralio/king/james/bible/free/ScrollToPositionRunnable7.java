package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

// ScrollToPositionRunnable - scrolls the view to the saved position
final class ScrollToPositionRunnable7 implements Runnable {
    
    // Our instance data
    final Audio83623 host;
    final ScrollView scrollView;
    
    // Constructor
    ScrollToPositionRunnable7(Audio83623 host, ScrollView scrollView) {
        this.host = host;
        this.scrollView = scrollView;
    }

    /**
     * Scrolls only vertically, to the saved trackInfoScrollY; x is always 0.
     */
    @Override
    public final void run() {
        // This is run after layout so that scrollTo takes effect.
        scrollView.scrollTo(0, host.trackInfoScrollY);
    }
    
}
