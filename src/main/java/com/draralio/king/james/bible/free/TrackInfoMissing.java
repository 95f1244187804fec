package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Closes Audio83661's progress dialog and says that there is no track info to show.
 */
final class TrackInfoMissing implements Runnable {
	final Audio83661 activity;

	TrackInfoMissing(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Dialog 3 goes first, so the toast isn't left under an open progress spinner.
		activity.removeDialog(3);
		// Track info fields and flags stay untouched.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
