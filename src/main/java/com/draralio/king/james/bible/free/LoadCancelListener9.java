/*
 * Handles cancelling the loading dialog. If a load is pending it is cancelled with interruption,
 * the pending reference and track info are reset, and dialog 3 is removed; with no pending task,
 * cancelling does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// ================================================================================
// Load cancel listener
// ================================================================================

final class LoadCancelListener9 implements DialogInterface.OnCancelListener {

	final Audio83652 activity;
	
	LoadCancelListener9(Audio83652 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.clearPendingTask();
			activity.resetTrackInfo();
			activity.removeDialog(3);						
		}
	}

}
