package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Scrolls Audio83655's track info back to its saved offset.
 */
final class ScrollToTopRunnable implements Runnable {
	final Audio83655 activity;
	final ScrollView scrollView;

	ScrollToTopRunnable(Audio83655 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		// Goes to the saved offset read at run time, not necessarily the top; x stays 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
