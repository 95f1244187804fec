/*
 * Clears the Audio83629 activity's infoDialogShown flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener8 implements DialogInterface.OnCancelListener {
    final Audio83629 activity;
    
    DialogCancelListener8(Audio83629 audio) {
        activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
