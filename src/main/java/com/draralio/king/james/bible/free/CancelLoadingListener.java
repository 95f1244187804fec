/*
 * Runs when its dialog is cancelled. If a load task exists, it is cancelled with interruption, the
 * Audio83668 pending-track and track-info helpers run, and dialog 3 is removed; otherwise nothing
 * happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadingListener
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio83668 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            Audio83668.resetPendingTrack(audio);
            Audio83668.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }

    CancelLoadingListener(Audio83668 audio)
    {
        this.audio = audio;
    }
}
