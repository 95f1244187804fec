package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Audio83661's track info view; x stays 0.
 */
final class TrackInfoScrollRestorer implements Runnable {
	final Audio83661 activity;
	final ScrollView scrollView;

	TrackInfoScrollRestorer(Audio83661 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// ScrollView.scrollTo clamps the offset, so a saved value past the end of shorter text
		// just scrolls to the end.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
