/*
 * Each run sets the player's current-time view to visible or invisible from trackInfoLoading and
 * then inverts that flag, so repeated runs make the view blink; a null view makes the run a no-op.
 */
package com.draralio.king.james.bible.free;

import android.view.View;

final class BlinkRunnable645 implements Runnable {
	final Audio83645 player;

	BlinkRunnable645(Audio83645 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			if (player.trackInfoLoading) {
				player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				player.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Inverting after applying leaves the flag holding the state the next run will show.
			player.trackInfoLoading = !player.trackInfoLoading;
		}
	}
}
