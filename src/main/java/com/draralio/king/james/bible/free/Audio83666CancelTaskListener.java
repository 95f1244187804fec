/*
 * When the dialog is cancelled, cancels the running metadata task, drops it and the pending track,
 * and removes dialog 3. With no task, cancelling has no effect.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83666CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio83666 audio;
    
    Audio83666CancelTaskListener(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            this.audio.metadataTask = null;
            this.audio.pendingTrack = null;
            this.audio.removeDialog(3);
        }
    }
}
