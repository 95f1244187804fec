/*
 * When its dialog is cancelled, resets showingTrackInfo to false. The Audio83668 track-info
 * callbacks set that flag just before showDialog(2).
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener4
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio83668 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    DialogCancelListener4(Audio83668 audio)
    {
        this.audio = audio;
    }
}
