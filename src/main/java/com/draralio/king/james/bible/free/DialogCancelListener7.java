/*
 * Cancelling Audio83628's progress dialog (id 3) stops the running track info task, clears the
 * task and the pending item, and removes the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener7 implements DialogInterface.OnCancelListener {
	DialogCancelListener7(Audio83628 ac) {
		a = ac;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing is cleared or removed when no task is running.
		if (a.trackInfoTask != null) {
			a.trackInfoTask.cancel(true);
			Audio83628.clearTrackInfoTask(a);
			Audio83628.clearPendingItem(a);
			a.removeDialog(3);
		}
	}
	
	private final Audio83628 a;
}
