/*
 * On cancel, cancels the info task with interruption, resets it and the stored track info, and
 * removes dialog 3; with no task present it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83626TaskCancelListener implements DialogInterface.OnCancelListener {
	Audio83626TaskCancelListener(Audio83626 ac) {
		a = ac;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (a.infoTask != null) {
			a.infoTask.cancel(true);
			Audio83626.resetInfoTask(a);
			Audio83626.clearTrackInfo(a);
			a.removeDialog(3);
		}
	}
	
	private final Audio83626 a;
}
