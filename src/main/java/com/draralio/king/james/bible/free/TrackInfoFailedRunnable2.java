/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the player
 * as the toast's context.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoFailedRunnable2 implements Runnable {
	final Audio83644 player;

	TrackInfoFailedRunnable2(Audio83644 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
