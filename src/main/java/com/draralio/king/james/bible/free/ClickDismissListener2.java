/*
 * A click on any button of its dialog, whatever the index, clears showingTrackInfo on the
 * Audio83635 activity.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener
{
    final Audio83635 audio;

    ClickDismissListener2(Audio83635 audioactivity)
    {
        super();
        audio = audioactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
