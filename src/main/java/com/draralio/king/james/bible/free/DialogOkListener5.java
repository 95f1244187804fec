/*
 * Clears Audio83671.showingTrackInfo on any dialog button click. The which argument is ignored, so
 * every button has the same effect.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener5 implements DialogInterface.OnClickListener
{
    final Audio83671 audio;

    DialogOkListener5(Audio83671 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
