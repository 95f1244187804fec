/*
 * When the dialog is cancelled, a running track-info task is cancelled with interruption, the task
 * and pending item are cleared, and dialog 3 is removed; with no task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio83672 audio;

    CancelTaskOnCancelListener(Audio83672 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.trackInfoTask != null)
        {
            audio.trackInfoTask.cancel(true);
            audio.trackInfoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
