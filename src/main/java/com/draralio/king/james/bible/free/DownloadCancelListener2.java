/*
 * When the dialog is cancelled, for example with the back key, clears showingTrackInfo on the
 * Audio83622 screen.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DownloadCancelListener2 implements DialogInterface.OnCancelListener 
{

    DownloadCancelListener2(Audio83622 audio)
    {
        activity = audio;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        activity.showingTrackInfo = false;
    }

    final Audio83622 activity;
}
