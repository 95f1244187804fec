/*
 * On dialog cancel, stops the pending track-info task if there is one, resets and clears the
 * track-info state, and removes dialog 3; with no pending task it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioCancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio83624 audio;
    AudioCancelTaskListener(Audio83624 activity) { audio = activity; }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audio.pendingTask != null) {
            audio.pendingTask.cancel(true);
            audio.resetTrackInfoState();
            audio.clearTrackInfoFields();
            audio.removeDialog(3);
        }
    }
}
