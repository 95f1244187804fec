package com.draralio.king.james.bible.free;

import android.view.View;

/**
 * Ticked by Audio83613's loading indicator while playback is paused: makes the current time blink
 * by switching it between shown and hidden on each run. (Does the same as BlinkTask3 for
 * Audio83614.)
 */
final class ProgressListener implements Runnable {
		final Audio83613 owner;

		ProgressListener(Audio83613 owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			if (this.owner.timeCurrentView != null) {
				// resumePending serves only as the blink phase here: true shows the time on this
				// run, false hides it.
				if (this.owner.resumePending) {
					this.owner.timeCurrentView.setVisibility(View.VISIBLE);
				} else {
					this.owner.timeCurrentView.setVisibility(View.INVISIBLE);
				}
				// Flipped on every run, so the time is shown and hidden on alternate ticks.
				this.owner.resumePending = !this.owner.resumePending;
			}
		}
	}
