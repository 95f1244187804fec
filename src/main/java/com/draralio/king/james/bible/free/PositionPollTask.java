package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Ticked by Audio83616's position poller while playback is paused: makes the current time blink
 * by switching it between shown and hidden on each run.
 */
final class PositionPollTask implements Runnable {
	final Audio83616 activity;

	PositionPollTask(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Until the view exists nothing happens and the phase stays as it is.
		if (activity.currentTimeView != null) {
			// loadFailed serves only as the blink phase: true shows the time on this run, false
			// hides it.
			if (activity.loadFailed)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.loadFailed = !activity.loadFailed;
		}
	}
}
