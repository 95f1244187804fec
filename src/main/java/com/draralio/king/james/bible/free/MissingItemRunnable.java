package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Audio83653 has no item to show info for: closes the wait dialog and says so.
 */
final class MissingItemRunnable implements Runnable {
	final Audio83653 activity;

	MissingItemRunnable(Audio83653 activity) {
		this.activity = activity;
	}

	public final void run() {
		// removeDialog drops the dialog, so the next showDialog builds it afresh.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
