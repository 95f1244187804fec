package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Blinks Audio83655's current time: each tick shows or hides it in turn.
 */
final class RefreshCallback implements Runnable {
	final Audio83655 activity;

	RefreshCallback(Audio83655 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.currentTimeView != null) {
			// INVISIBLE keeps the layout space, so the text blinks without shifting.
			activity.currentTimeView.setVisibility(activity.loadingInfo ? View.VISIBLE : View.INVISIBLE);
			// loadingInfo serves only as the blink phase: true shows the time on this run, then it
			// flips.
			activity.loadingInfo = !activity.loadingInfo;
		}
	}
}
