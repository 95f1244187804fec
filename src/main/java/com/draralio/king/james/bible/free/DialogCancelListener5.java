/*
 * When the dialog is cancelled, this clears Audio83671.showingTrackInfo, the same effect the
 * dialog's click listener has.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener
{
    final Audio83671 audio;

    DialogCancelListener5(Audio83671 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
