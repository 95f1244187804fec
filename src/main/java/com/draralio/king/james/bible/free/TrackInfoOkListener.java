/*
 * The OK button clears showingTrackInfo; the button index is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class TrackInfoOkListener
        implements android.content.DialogInterface.OnClickListener
{
    TrackInfoOkListener(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }

    final Audio83654 audio;
}
