/*
 * Carries an item and its stream metadata to an Audio83645 player. When run, it removes dialog 3,
 * hands both to the player, marks track info as shown, opens dialog 2 and finally passes the
 * item's URI to the player.
 */
package com.draralio.king.james.bible.free;

final class PlayItemRunnable2 implements Runnable {
	final Audio83645 player;

	final AudioItem item;

	final StreamMetadata source;

	PlayItemRunnable2(Audio83645 player, AudioItem item, StreamMetadata source) {
		this.player = player;
		this.item = item;
		this.source = source;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed first so that it is gone before dialog 2 is requested.
		player.removeDialog(3);
		Audio83645.access$3200(player, item, source);
		Audio83645.access$4600(player);

		player.showingTrackInfo = true;
		player.showDialog(2);
		Audio83645.access$4100(player, item.getUri());
	}
}
