/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * the button index is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class SecondaryClearFlagClickListener implements DialogInterface.OnClickListener {
    final Audio83618 audioActivity;

    SecondaryClearFlagClickListener(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audioActivity.showingTrackInfo = false;
    }
}
