package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Anonymous Cancel Listener Class
final class CancelLoadingListenerTwo implements DialogInterface.OnCancelListener
{
	final Audio83648 activity;
	
	/**
	 Constructor for inner class.
	 */
	CancelLoadingListenerTwo(Audio83648 activity)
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
			// cancel(true) may interrupt the task; the cleanup calls and removal of dialog 3
			// follow.
			this.activity.pendingTask.cancel(true);
			Audio83648.access$5300(this.activity);
			Audio83648.access$5000(this.activity);
			this.activity.removeDialog(3);
		}
	}
}
