package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/** runnable for scrolling the view */
final class ScrollToPositionRunnable9 implements Runnable {
	// fields
	final Audio83632 activity;
	final ScrollView scrollView;

	// constructor
	ScrollToPositionRunnable9(final Audio83632 activity, 
			final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	// update scroll position
	@Override
	public final void run() {
		// Restores the saved vertical offset; the horizontal offset always goes back to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
