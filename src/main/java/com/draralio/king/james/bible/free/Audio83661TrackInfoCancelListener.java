package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83661's track info dialog: the dialog is no longer showing.
 */
final class Audio83661TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio83661 activity;

	Audio83661TrackInfoCancelListener(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the flag is reset; the stored track info fields keep their values.
		activity.showingTrackInfo = false;
	}
}
