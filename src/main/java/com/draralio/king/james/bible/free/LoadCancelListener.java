/*
 * When the info-loading dialog is cancelled, this interrupts the pending info task, clears it and
 * the requested item, and removes dialog 3; with no task running it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Handles canceling retrieving info.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {

	final Audio83662 audio;

	/**
	 * Constructor.
	 */
	LoadCancelListener(Audio83662 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if(this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			this.audio.infoTask = null;
			this.audio.trackInfoItem = null;
			this.audio.removeDialog(3);
		}
	}
}
