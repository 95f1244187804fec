package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancel of the loading dialog while track info is fetched.
 */
final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio83670 audio;

    LoadCancelListener2(Audio83670 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        /* Handles cancellation of track info loading. When user cancels the loading dialog,
         * cancels the background task and cleans up all associated UI state. */
        if (this.audio.trackInfoTask != null) {
            // Passing true interrupts the task's thread if it is already running.
            this.audio.trackInfoTask.cancel(true);
            this.audio.trackInfoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(Audio83670.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
