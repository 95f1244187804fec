/*
 * Cancelling Audio83627's progress dialog (id 3) cancels the running info task, resets it, clears
 * the track info and removes the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class InfoProgressCancelListener implements DialogInterface.OnCancelListener {
	InfoProgressCancelListener(Audio83627 ac) {
		a = ac;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens when no task is running.
		if (a.infoTask != null) {
			a.infoTask.cancel(true);
			Audio83627.resetInfoTask(a);
			Audio83627.clearTrackInfo(a);
			a.removeDialog(3);
		}
	}
	
	private final Audio83627 a;
}
