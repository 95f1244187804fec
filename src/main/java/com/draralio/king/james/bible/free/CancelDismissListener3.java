/*
 * When its dialog is cancelled, resets showingTrackInfo on the Audio83635 activity, so the track
 * info is no longer marked as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelDismissListener3 implements DialogInterface.OnCancelListener
{
    final Audio83635 audio;

    CancelDismissListener3(Audio83635 audioactivity)
    {
        super();
        audio = audioactivity;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
