/*
 * On cancel of a dialog it is attached to, stops the running infoTask with interruption allowed,
 * clears and resets track info, and removes dialog 3; with no infoTask it does nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio83637 activity;

    LoadCancelListener5(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if(this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.clearTrackInfo();
            this.activity.resetTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
