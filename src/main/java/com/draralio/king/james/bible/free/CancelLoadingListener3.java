package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Anonymous Cancel Listener Class
final class CancelLoadingListener3 implements DialogInterface.OnCancelListener
{
	final Audio83647 activity;
	
	/**
	 Constructor for inner class.
	 */
	CancelLoadingListener3(Audio83647 activity)
	{
		this.activity = activity;
	}

	/**
	 Cancels the working dialog.
	 
	 @param dialog The dialog being cancelled.
	 */
	public final void onCancel(DialogInterface dialog)
	{
		// Cancel the task that is retrieving the information
		if (this.activity.pendingTask != null)
		{
			// cancel(true) may interrupt the running task; the cleanup calls and the dialog
			// removal follow it.
			this.activity.pendingTask.cancel(true);
			this.activity.pendingTask = null;
			this.activity.pendingItem = null;
			this.activity.removeDialog(3);
		}
	}
}
