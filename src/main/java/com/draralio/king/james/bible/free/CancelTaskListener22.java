/*
 * Cancelling the dialog cancels infoTask with cancel(true), clears infoTask and trackInfoItem, and
 * removes dialog 3. With no task set nothing happens, so dialog 3 stays.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelTaskListener22 implements DialogInterface.OnCancelListener
{
    final Audio83636 activity;

    CancelTaskListener22(Audio83636 audio83636)
    {
        super();
        activity = audio83636;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.trackInfoItem = null;
            activity.removeDialog(3);
        }
    }
}
