package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on Audio83661's track info dialog: the dialog is no longer showing.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
	final Audio83661 activity;

	TrackInfoDismissListener(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the flag changes here. The button click itself dismisses the dialog.
		activity.showingTrackInfo = false;
	}
}
