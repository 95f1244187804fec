/*
 * Clears the player's showingTrackInfo flag when its dialog is cancelled, so the player no longer
 * treats track info as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
	final Audio83644 player;

	CancelDialogListener(Audio83644 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
