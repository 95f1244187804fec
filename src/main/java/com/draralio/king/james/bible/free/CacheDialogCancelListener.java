/*
 * When the dialog is cancelled while a trackInfoTask exists, the task is cancelled with
 * interruption allowed, the track state and info are cleared, and dialog 3 is removed. With no
 * task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CacheDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio83629 activity;
    
    CacheDialogCancelListener(Audio83629 audio) {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio83629.resetTrackState(activity);
            Audio83629.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }
}
