/*
 * On any dialog button click, resets showingTrackInfo on Audio83669 to false, whatever the value
 * of which.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener22
    implements android.content.DialogInterface.OnClickListener
{
    final Audio83669 audio;

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }

    DialogOkListener22(Audio83669 audio)
    {
        this.audio = audio;
    }
}
