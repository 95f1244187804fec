/*
 * Any button click on its dialog clears the player's showingTrackInfo flag, whatever index arrives
 * in which.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
	final Audio83644 player;

	OkDialogListener(Audio83644 player) {
		this.player = player;
	}

	public final void onClick(DialogInterface dialog, int which) {
		player.showingTrackInfo = false;
	}
}
