package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancel on Audio83655's "getting track info" dialog stops the running fetch.
 */
final class Audio83655CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio83655 activity;

	Audio83655CancelTaskListener(Audio83655 activity) {
		this.activity = activity;
	}

	/**
	 * Does nothing once the task is gone, so a cancel after the fetch has finished leaves the
	 * fields alone.
	 */
	public final void onCancel(DialogInterface dialog) {
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
