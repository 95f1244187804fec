/*
 * Clears Audio83655's showingTrackInfo flag when that dialog is cancelled; it does nothing else,
 * and the dialog itself is left untouched.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancel (back) on Audio83655's track info dialog.
 */
final class CancelInfoListener implements DialogInterface.OnCancelListener {
	final Audio83655 activity;

	CancelInfoListener(Audio83655 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
