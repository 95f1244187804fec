/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, for example by the
 * back key, so track info is no longer treated as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener11 implements DialogInterface.OnCancelListener
{
    final Audio83640 activity;

    DialogCancelListener11(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface)
    {
        this.activity.showingTrackInfo = false;
    }
}
