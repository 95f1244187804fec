/*
 * When the dialog is cancelled, this cancels the activity's infoTask with interruption allowed,
 * resets and clears the track-info state and removes dialog id 3; with no task, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener3 implements DialogInterface.OnCancelListener {
    final Audio83619 activity;

    CancelLoadListener3(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            Audio83619.resetTrackInfoState(this.activity);
            Audio83619.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
