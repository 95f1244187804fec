package com.draralio.king.james.bible.free;

import android.view.View;

/** runnable for blinking text */
final class SecondaryBlinkRunnable implements Runnable {
	// fields
	final Audio83633 activity;

	// constructor
	SecondaryBlinkRunnable(final Audio83633 activity) {
		this.activity = activity;
	}

	// handle blink    
	@Override
	public final void run() {
		// toggle the visibility of the current time view
		if (activity.currentTimeView != null) {
			// toggle the text
			if (activity.stopped) {
				// The flag is flipped after each call, so repeated posts alternate visible and
				// invisible; a null view leaves the flag unchanged.
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// update the flag
			activity.stopped = !activity.stopped;
		}
	}
}
