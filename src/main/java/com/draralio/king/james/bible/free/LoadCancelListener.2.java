package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Cancel listener for loading dialog
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio83650 audio;

    LoadCancelListener(Audio83650 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task this does nothing, and the progress dialog stays until something
        // else removes it.
        if (audio.pendingTask != null) {
            // Passing true lets a running task be interrupted, not just a queued one.
            audio.pendingTask.cancel(true);
            Audio83650.access$5300(audio);
            Audio83650.access$5000(audio);
            audio.removeDialog(3); // DIALOG_PROGRESS
        }
    }
}
