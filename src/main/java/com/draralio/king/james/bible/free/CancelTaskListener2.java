/*
 * On dialog cancel, stops the running infoTask with cancel(true), drops the pending item and
 * removes dialog 3. It does nothing at all when no task is set.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener
{
    final Audio83635 audio;

    CancelTaskListener2(Audio83635 audioactivity)
    {
        super();
        audio = audioactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.infoTask != null)
        {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
