/*
 * Clears Audio83653's showingTrackInfo flag when a dialog button is clicked; the which argument is
 * ignored, so every button does the same.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on Audio83653's track info dialog.
 */
final class Audio83653InfoOkListener implements DialogInterface.OnClickListener {
	final Audio83653 activity;

	Audio83653InfoOkListener(Audio83653 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
