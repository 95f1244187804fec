/*
 * Cancelling the dialog interrupts the pending task if one exists, then stops progress, resets
 * track info and removes dialog 3; with no pending task the cancel changes nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio83625 audio;
    AudioTaskCancelListener(Audio83625 activity) { audio = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            Audio83625.stopProgress(audio);
            Audio83625.resetTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
}
