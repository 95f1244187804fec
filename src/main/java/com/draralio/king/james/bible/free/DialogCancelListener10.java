/*
 * Clears showingTrackInfo when a dialog it is attached to is cancelled, for instance by the back
 * key or an outside touch.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener10 implements DialogInterface.OnCancelListener {
    final Audio83637 activity;

    DialogCancelListener10(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
