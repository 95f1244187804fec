package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/** dialog result listener for track info dialog */
final class DialogClickListener4 implements DialogInterface.OnClickListener {
	// fields
	final Audio83632 activity;

	// constructor
	DialogClickListener4(final Audio83632 activity) {
		// Any button clears the flag; which button was pressed is not checked.
		this.activity = activity;
	}

	// handler
	@Override
	public final void onClick(final DialogInterface dialog, 
			final int which) {
		// clear the showing flag
		activity.showingTrackInfo = false;
	}
}
