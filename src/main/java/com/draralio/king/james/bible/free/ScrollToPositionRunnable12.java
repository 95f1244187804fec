/*
 * Scrolls the given ScrollView to the player's trackInfoScrollY, read when run rather than when
 * constructed, with the x offset fixed at zero.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {
	final Audio83644 player;

	final ScrollView sv;

	ScrollToPositionRunnable12(Audio83644 player, ScrollView sv) {
		this.player = player;
		this.sv = sv;
	}

	@Override
	public final void run() {
		sv.scrollTo(0, player.trackInfoScrollY);
	}
}
