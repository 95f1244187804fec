package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Blinks Audio83656's current time: each tick shows or hides it in turn.
 */
final class Audio83656BlinkRunnable implements Runnable {
	final Audio83656 activity;

	Audio83656BlinkRunnable(Audio83656 activity) {
		this.activity = activity;
	}

	/**
	 * pendingPlayback holds the visibility for this tick and is flipped afterwards, so consecutive
	 * runs alternate.
	 */
	public final void run() {
		// Before the view exists, ticks change nothing and the phase does not advance.
		if (activity.timeCurrentView != null) {
			// INVISIBLE keeps the layout space, so the text blinks without shifting.
			activity.timeCurrentView.setVisibility(activity.pendingPlayback ? View.VISIBLE : View.INVISIBLE);
			activity.pendingPlayback = !activity.pendingPlayback;
		}
	}
}
