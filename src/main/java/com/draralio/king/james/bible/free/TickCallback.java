/*
 * Blinks Audio83628's current time view: each run shows it if inProgress is set and hides it if
 * not, then flips inProgress for the next run.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class TickCallback implements Runnable {
	TickCallback(Audio83628 ac) {
		a = ac;
	}
	
	public final void run() {
		if (a.currentTimeView != null) {
			if (a.inProgress) {
				a.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				a.currentTimeView.setVisibility(View.INVISIBLE);
			}
			a.inProgress = !a.inProgress;
		}
	}
	
	private final Audio83628 a;
}
