/*
 * Cancelling the dialog only clears showingTrackInfo on the Audio83673 activity it was built with;
 * no task or other field is touched.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadingCancelListener2
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio83673 audio;

    LoadingCancelListener2(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
