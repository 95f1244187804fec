package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling Audio83658's "getting track info" dialog stops the running info task.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio83658 activity;

	ProgressCancelListener2(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no info task running there is nothing to cancel.
		if (activity.infoTask != null)
		{
			// cancel(true) may interrupt the work in progress; the cleared fields leave no pending
			// request behind.
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			// removeDialog drops the managed dialog, so the next showDialog builds a new one.
			activity.removeDialog(3);
		}
	}
}
