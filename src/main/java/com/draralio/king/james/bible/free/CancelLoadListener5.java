/*
 * When its dialog is cancelled while a track-info task exists, it cancels that task, runs two
 * player steps and removes dialog 3; with no task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener5 implements DialogInterface.OnCancelListener {
	final Audio83644 player;

	CancelLoadListener5(Audio83644 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoTask != null) {
			// Passing true allows the task's running thread to be interrupted.
			player.trackInfoTask.cancel(true);

			Audio83644.access$5300(player);
			Audio83644.access$5000(player);

			player.removeDialog(3);
		}
	}
}
