/*
 * On dialog cancel, an existing infoTask on Audio83621 is cancelled, access$5300 and then
 * access$5000 run, and dialog 3 is removed. With no task, cancelling does nothing else.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    TaskCancelListener2(Audio83621 audio) {
        activity = audio;
    }

    public final void onCancel(DialogInterface dialoginterface) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            Audio83621.access$5300(activity);
            Audio83621.access$5000(activity);
            activity.removeDialog(3);
        }
    }

    final Audio83621 activity;
}
