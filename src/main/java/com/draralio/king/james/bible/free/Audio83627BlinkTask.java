/*
 * Toggles the current-time view between visible and invisible on each run, using the screen's
 * pendingReset as the phase flag; when the view is null nothing changes.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class Audio83627BlinkTask implements Runnable {
	Audio83627BlinkTask(Audio83627 ac) {
		a = ac;
	}
	
	public final void run() {
		if (a.timeCurrentView != null) {
			if (a.pendingReset) {
				a.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				a.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			a.pendingReset = !a.pendingReset;
		}
	}
	
	private final Audio83627 a;
}
