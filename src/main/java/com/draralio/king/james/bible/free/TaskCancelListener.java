/*
 * When the dialog is cancelled while Audio83673 has an info task, the task is cancelled with
 * interruption allowed. access$5300 and access$5000 are called on the player, and dialog 3 is
 * removed. With no task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// Task cancel listener - dialog dismissed
final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio83673 player;

    TaskCancelListener(Audio83673 p) {
        player = p;
    }

    public final void onCancel(DialogInterface d) {
        if (player.infoTask != null) {
            player.infoTask.cancel(true);
            Audio83673.access$5300(player);
            Audio83673.access$5000(player);
            player.removeDialog(3);
        }
    }
}
