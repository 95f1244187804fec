/*
 * Clears the Audio83629 activity's infoDialogShown flag when any button of the dialog this
 * listener is attached to is clicked, whichever it is.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener7 implements DialogInterface.OnClickListener {
    final Audio83629 activity;
    
    DialogOkListener7(Audio83629 audio) {
        activity = audio;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        activity.infoDialogShown = false;
    }
}
