package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83616's track info dialog: the dialog no longer counts as showing.
 */
final class Audio83616InfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio83616 activity;

	Audio83616InfoCancelListener(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the flag is cleared. The info fields filled for the dialog are left as they were.
		activity.showingTrackInfo = false;
	}
}
