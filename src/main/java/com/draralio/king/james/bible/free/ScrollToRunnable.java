/*
 * Scrolls the given ScrollView to the saved vertical offset audio.trackInfoScrollY, which is read
 * at run time rather than when the runnable is created.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
	final Audio83641 audio;
	final ScrollView scrollView;
	
	ScrollToRunnable(Audio83641 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	@Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
