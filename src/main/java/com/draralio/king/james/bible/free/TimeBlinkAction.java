package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Makes Audio83661's current time blink: each run shows or hides it in turn.
 */
final class TimeBlinkAction implements Runnable {
	final Audio83661 activity;

	TimeBlinkAction(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.timeCurrent != null) {
			// Here stopping holds the blink phase: true shows the view on this run.
			if (activity.stopping) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the layout space, so the time blinks without the row shifting.
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.stopping = !activity.stopping;
		}
	}
}
