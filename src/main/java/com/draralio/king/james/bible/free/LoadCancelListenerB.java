/*
 * Handles cancelling the progress dialog during a track load by cancelling the pending task,
 * clearing it and its item, and removing the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Cancel listener for loading dialog
final class LoadCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio83651 audio;

    LoadCancelListenerB(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is pending, cancelling does nothing.
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3); // DIALOG_PROGRESS
        }
    }
}
