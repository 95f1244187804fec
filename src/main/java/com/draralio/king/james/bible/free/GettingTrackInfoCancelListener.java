package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83616's "getting track info" dialog stops the running info task, drops the
 * pending request and removes the dialog.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio83616 activity;

	GettingTrackInfoCancelListener(Audio83616 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no task the cancel leaves everything as it is, dialog 3 included.
		if (activity.trackInfoTask != null) {
			// Passing true lets a task that is already running be interrupted.
			activity.trackInfoTask.cancel(true);
			Audio83616.clearTrackInfoTask(activity);
			Audio83616.clearTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}
}
