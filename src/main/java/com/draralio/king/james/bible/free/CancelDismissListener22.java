/*
 * Clears the activity's showingTrackInfo flag when its dialog is cancelled, for example with the
 * back key, so the flag no longer reports the dialog as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelDismissListener22 implements DialogInterface.OnCancelListener
{

    final Audio83636 activity;

    CancelDismissListener22(Audio83636 audio83636)
    {
        super();
        activity = audio83636;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }
}
