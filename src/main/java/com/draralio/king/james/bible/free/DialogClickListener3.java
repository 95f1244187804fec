/*
 * A click on any button, whatever its index, clears the activity's showingTrackInfo flag and
 * touches no other state.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogClickListener3
    implements android.content.DialogInterface.OnClickListener
{

    final Audio83672 audio;

    DialogClickListener3(Audio83672 activity)
    {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
