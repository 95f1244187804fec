/*
 * Toggles the activity's blink view on each run by applying the current blinkVisible flag as its
 * visibility and then flipping the flag, so successive runs alternate between visible and
 * invisible.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

// ================================================================================
// Blink runnable
// ================================================================================

final class BlinkRunnable16 implements Runnable {

	final Audio83652 activity;
	
	BlinkRunnable16(Audio83652 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// While blinkView is null nothing changes, not even the flag.
		if(activity.blinkView != null) {
			if(activity.blinkVisible) {
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}

}
