package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Scrolls Audio83653's track info back to its saved offset.
 */
final class Audio83653ScrollRestorer implements Runnable {
	final Audio83653 activity;
	final ScrollView scrollView;

	Audio83653ScrollRestorer(Audio83653 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		// Only the vertical offset is restored; the horizontal scroll is always reset to 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
