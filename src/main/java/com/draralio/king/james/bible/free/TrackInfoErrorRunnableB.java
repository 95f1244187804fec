package com.draralio.king.james.bible.free;

import android.widget.Toast;

/** internal runnable class for handling track info updates */
final class TrackInfoErrorRunnableB implements Runnable {
	// fields
	final Audio83633 activity;

	// constructor
	TrackInfoErrorRunnableB(final Audio83633 activity) {
		// Only the loading dialog is removed; the handler and task are left unchanged.
		this.activity = activity;
	}

	// handle update
	@Override
	public final void run() {
		// dismiss dialog
		activity.removeDialog(3);
		// notify user of failure
		Toast.makeText(activity, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG)
				.show();
	}
}
