/*
 * When the dialog is cancelled, stops any pending track-info task, resets and clears the
 * track-info state and removes dialog 3. With no pending task it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83665CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio83665 audio;
    
    Audio83665CancelTaskListener(final Audio83665 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            Audio83665.resetTrackInfoState(this.audio);
            Audio83665.clearTrackInfo(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
