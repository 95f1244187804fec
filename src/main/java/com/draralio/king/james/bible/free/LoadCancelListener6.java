/*
 * When the loading dialog is cancelled and an info task exists, it calls cancel(true) on that
 * task, clears the task and the pending item, and removes dialog 3; when no task is set, nothing
 * happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListener6 implements DialogInterface.OnCancelListener
{
    final Audio83640 activity;

    LoadCancelListener6(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        if (this.activity.infoTask != null)
        {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
