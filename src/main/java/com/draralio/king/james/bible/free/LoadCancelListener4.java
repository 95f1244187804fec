package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/** dialog cancel listener for loading */
final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
	// fields
	final Audio83632 activity;

	// constructor
	LoadCancelListener4(final Audio83632 activity) {
		this.activity = activity;
	}

	// handler
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// check for background task
		if (activity.trackInfoTask != null) {
			// Cancellation may interrupt the running task; the task and handler references are
			// cleared afterwards so no late result is delivered.
			activity.trackInfoTask.cancel(true);
			// clear the task
			activity.clearTrackInfoTask();
			// clear the handler
			activity.clearDialogHandler();
			// dismiss loading dialog
			activity.removeDialog(3);
		}
	}
}
