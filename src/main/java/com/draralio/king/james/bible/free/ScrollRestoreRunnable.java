package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset of Audio83616's track info view; x stays 0.
 */
final class ScrollRestoreRunnable implements Runnable {
	final Audio83616 activity;
	final ScrollView scrollView;

	ScrollRestoreRunnable(Audio83616 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		// trackInfoScrollY is read at run time, so a value saved after posting still applies.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
