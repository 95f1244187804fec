/*
 * When the progress dialog is cancelled while a metadata task exists, the task is cancelled with
 * interruption allowed, the task and pendingTrackInfoItem are cleared, and dialog 3 is removed.
 * Without a task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ProgressCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    ProgressCancelListener(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.metadataTask != null)
        {
            audio.metadataTask.cancel(true);
            audio.metadataTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }

    final Audio83654 audio;
}
