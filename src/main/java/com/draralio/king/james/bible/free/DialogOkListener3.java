/*
 * On any dialog button click, resets showingTrackInfo on Audio83668 to false, whatever the value
 * of which.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener3
    implements android.content.DialogInterface.OnClickListener
{
    final Audio83668 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    DialogOkListener3(Audio83668 audio)
    {
        this.audio = audio;
    }
}
