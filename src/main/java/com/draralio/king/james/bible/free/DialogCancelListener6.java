/*
 * Cancelling the dialog only clears the activity's showingTrackInfo flag, the same effect
 * DialogClickListener3 has on a button click.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener6
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio83672 audio;

    DialogCancelListener6(Audio83672 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
