package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * No item to show info for on Audio83616: closes the progress dialog and says the track info is
 * unavailable.
 */
final class Audio83616NoInfoRunnable implements Runnable {
	final Audio83616 activity;

	Audio83616NoInfoRunnable(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// removeDialog also drops the managed dialog, so dialog 3 is built again the next time it
		// is shown.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
