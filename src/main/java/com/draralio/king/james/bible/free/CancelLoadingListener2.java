/*
 * Runs when its dialog is cancelled. It cancels the load task with interruption, then nulls
 * loadTask and pendingItem so later checks see no work in progress, and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadingListener2
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio83669 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if(audio.loadTask != null)
        {
            audio.loadTask.cancel(true);
            audio.loadTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }

    CancelLoadingListener2(Audio83669 audio)
    {
        this.audio = audio;
    }
}
