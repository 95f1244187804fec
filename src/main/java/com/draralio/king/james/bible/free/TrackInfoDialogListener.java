package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on Audio83616's track info dialog: the dialog no longer counts as showing.
 */
final class TrackInfoDialogListener implements DialogInterface.OnClickListener {
	final Audio83616 activity;

	TrackInfoDialogListener(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the flag changes here. The button click itself dismisses the dialog.
		activity.showingTrackInfo = false;
	}
}
