/*
 * When its dialog is cancelled, resets showingTrackInfo to false. The Audio83669 track-info
 * callbacks set that flag just before showDialog(2).
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener22
    implements android.content.DialogInterface.OnCancelListener
{
    final Audio83669 audio;

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }

    DialogCancelListener22(Audio83669 audio)
    {
        this.audio = audio;
    }
}
