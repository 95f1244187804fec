/*
 * When the dialog is cancelled while an info task exists, the task is cancelled with interruption
 * allowed. infoTask and pendingInfoItem are cleared and dialog 3 is removed. With no task, nothing
 * happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Dialog cancel listener - cancel task
final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {

    final Audio83674 player;

    TaskCancelDialogListener(Audio83674 p) {
        player = p;
    }

    public final void onCancel(DialogInterface d) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            player.infoTask = null;
            player.pendingInfoItem = null;
            player.removeDialog(3);
        }
    }
}
