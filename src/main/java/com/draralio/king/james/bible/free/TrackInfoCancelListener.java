/*
 * Cancelling the track info dialog clears showingTrackInfo, the same effect as its OK button.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class TrackInfoCancelListener
        implements android.content.DialogInterface.OnCancelListener
{
    TrackInfoCancelListener(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83654 audio;
}
