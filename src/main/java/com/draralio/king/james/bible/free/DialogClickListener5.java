/*
 * Clears the activity's showingTrackInfo flag whenever a dialog button is clicked; the button id
 * is ignored, so every button has the same effect.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogClickListener5 implements DialogInterface.OnClickListener
{
    final Audio83640 activity;

    DialogClickListener5(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int id)
    {
        this.activity.showingTrackInfo = false;
    }
}
