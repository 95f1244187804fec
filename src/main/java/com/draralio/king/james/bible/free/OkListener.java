/*
 * Clears Audio83655's showingTrackInfo flag when the dialog button it listens to is clicked,
 * whichever button it is.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * OK on Audio83655's track info dialog.
 */
final class OkListener implements DialogInterface.OnClickListener {
	final Audio83655 activity;

	OkListener(Audio83655 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
