package com.draralio.king.james.bible.free;

import android.view.View;

/** runnable for blinking text */
final class BlinkRunnable10 implements Runnable {
	// fields
	final Audio83632 activity;

	// constructor
	BlinkRunnable10(final Audio83632 activity) {
		this.activity = activity;
	}

	// handle blink    
	@Override
	public final void run() {
		// toggle the visibility of the current time view
		if (activity.currentTimeView != null) {
			// toggle the text
			if (activity.pendingRestore) {
				// The flag is flipped after each call, so repeated posts alternate visible and
				// invisible; a null view leaves the flag unchanged.
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// update the flag
			activity.pendingRestore = !activity.pendingRestore;
		}
	}
}
