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
		// Cancels only while a lookup task exists; otherwise the dialog just closes and the
		// cleanup below is skipped.
		if(this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			this.audio.allowTrackInfoDialogCancel();
			this.audio.cancelDialogHider();
			this.audio.removeDialog(3);
		}
	}
}
