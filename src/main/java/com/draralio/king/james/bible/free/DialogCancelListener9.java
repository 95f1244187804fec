package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/** dialog cancel listener for track info */
final class DialogCancelListener9 implements DialogInterface.OnCancelListener {
	// fields
	final Audio83632 activity;

	// constructor
	DialogCancelListener9(final Audio83632 activity) {
		// Cancelling the dialog by back or outside touch must clear the flag just as a button
		// click does.
		this.activity = activity;
	}

	// handler
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// clear the showing flag
		activity.showingTrackInfo = false;
	}
}
