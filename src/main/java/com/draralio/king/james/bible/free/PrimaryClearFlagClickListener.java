/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button it was is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PrimaryClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio83617 audioActivity;

    PrimaryClearFlagClickListener(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}
