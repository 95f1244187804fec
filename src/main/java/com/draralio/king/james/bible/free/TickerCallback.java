package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Blinks Audio83653's current time: each tick shows or hides it in turn.
 */
final class TickerCallback implements Runnable {
	final Audio83653 activity;

	TickerCallback(Audio83653 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.currentTimeView != null) {
			// INVISIBLE keeps the layout space, so the text blinks without shifting.
			activity.currentTimeView.setVisibility(activity.showingDialog ? View.VISIBLE : View.INVISIBLE);
			// The flag flips only when the view exists. Here it holds the blink phase, and true
			// means the next run shows the view.
			activity.showingDialog = !activity.showingDialog;
		}
	}
}
