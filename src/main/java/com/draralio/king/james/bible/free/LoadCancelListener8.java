/*
 * Cancelling Audio83650's progress dialog stops its pending task, forgets both the task and the
 * item waiting for info, and removes the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Cancel listener for loading dialog
final class LoadCancelListener8 implements DialogInterface.OnCancelListener {
    final Audio83650 audio;

    LoadCancelListener8(Audio83650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // When no task is pending, nothing is cleared and the dialog is not removed.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3); // DIALOG_PROGRESS
        }
    }
}
