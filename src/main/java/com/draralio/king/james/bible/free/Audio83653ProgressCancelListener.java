/*
 * Cancelling stops Audio83653's running info task with interruption, clears the task and the
 * pending track item, and removes managed dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancel on Audio83653's "getting track info" dialog stops the running fetch.
 */
final class Audio83653ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio83653 activity;

	Audio83653ProgressCancelListener(Audio83653 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling changes nothing.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Audio83653.clearInfoTask(activity);
			Audio83653.clearTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
}
