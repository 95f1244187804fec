package com.draralio.king.james.bible.free;

import android.widget.Toast;

/** internal runnable class for handling track info updates */
final class TrackInfoErrorRunnable9 implements Runnable {
	// fields
	final Audio83632 activity;

	// constructor
	TrackInfoErrorRunnable9(final Audio83632 activity) {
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
