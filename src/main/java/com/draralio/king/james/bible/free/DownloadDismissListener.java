/*
 * Any button click on the dialog clears showingTrackInfo on Audio83622; the button index is
 * ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DownloadDismissListener implements DialogInterface.OnClickListener 
{

    DownloadDismissListener(Audio83622 audio)
    {
        activity = audio;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }

    final Audio83622 activity;
}
