/*
 * Any button click on its dialog resets the activity's showingTrackInfo flag. The button index
 * passed in is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ClickDismissListener22 implements DialogInterface.OnClickListener
{
    final Audio83636 activity;

    ClickDismissListener22(Audio83636 audio83636)
    {
        super();
        activity = audio83636;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.showingTrackInfo = false;
    }
}
