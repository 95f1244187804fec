package com.draralio.king.james.bible.free;

import android.widget.Toast;

/**
 * Audio83655 has no item to show info for: closes the wait dialog and says so.
 */
final class Audio83655NoItemRunnable implements Runnable {
	final Audio83655 activity;

	Audio83655NoItemRunnable(Audio83655 activity) {
		this.activity = activity;
	}

	/**
	 * Only the wait dialog closes; no info dialog follows the toast.
	 */
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
