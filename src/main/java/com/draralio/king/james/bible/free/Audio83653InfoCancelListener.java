/*
 * Clears Audio83653's showingTrackInfo flag when the dialog it is attached to is cancelled, the
 * same reset Audio83653InfoOkListener does on OK.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancel (back) on Audio83653's track info dialog.
 */
final class Audio83653InfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio83653 activity;

	Audio83653InfoCancelListener(Audio83653 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
