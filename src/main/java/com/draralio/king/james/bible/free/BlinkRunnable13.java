/*
 * Each run sets the player's current-time view to visible or invisible from timeBlinkVisible and
 * then inverts the flag, so repeated runs make the view blink; a null view makes the run a no-op.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable13 implements Runnable {
	final Audio83644 player;

	BlinkRunnable13(Audio83644 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			if (player.timeBlinkVisible) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Inverting after applying leaves the flag holding the state the next run will show.
			player.timeBlinkVisible = !player.timeBlinkVisible;
		}
	}
}
