/*
 * On dialog cancel, this calls cancel(true) on Audio83671's pendingTask, clears the task and
 * pendingItem, and removes dialog 3. With no pending task it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio83671 audio;

    DownloadCancelListener(Audio83671 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (audio.pendingTask != null)
        {
            audio.pendingTask.cancel(true);
            audio.pendingTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}
