/*
 * Cancelling the dialog also stops a pending info task: it cancels infoTask, resets the info
 * state, clears the track info and removes dialog 3. Nothing happens when there is no task.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DownloadTaskCancelListener implements DialogInterface.OnCancelListener
 
{

    DownloadTaskCancelListener(Audio83622 audio)
    {
        activity = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        if(activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            Audio83622.resetInfoState(activity);
            Audio83622.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }

    final Audio83622 activity;
}
