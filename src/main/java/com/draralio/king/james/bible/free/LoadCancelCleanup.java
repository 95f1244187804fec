/*
 * Cancel listener for the progress dialog. If a task is pending, it cancels the task with
 * interruption, calls Audio83641.access$5300 and access$5000, and removes the progress dialog;
 * otherwise it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelCleanup implements DialogInterface.OnCancelListener {
	final Audio83641 audio;
	
	LoadCancelCleanup(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            Audio83641.access$5300(this.audio);
            Audio83641.access$5000(this.audio);
            audio.removeDialog(Audio83641.PROGRESS_DIALOG_ID);
        }
    }
}
