package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83661's "getting track info" dialog stops the running info task.
 */
final class Audio83661ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio83661 activity;

	Audio83661ProgressCancelListener(Audio83661 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no info task running there is nothing to cancel.
		if (activity.trackInfoTask != null) {
			// cancel(true) may interrupt the task's worker thread. The task reference and the
			// getting-info state are cleared after it.
			activity.trackInfoTask.cancel(true);
			Audio83661.clearTrackInfoTask(activity);
			Audio83661.clearGettingTrackInfo(activity);
			// removeDialog drops the managed dialog, so the next showDialog(3) builds it afresh.
			activity.removeDialog(3);
		}
	}
}
