/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, because the which
 * argument is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener6 implements DialogInterface.OnClickListener {
    final Audio83619 activity;

    DialogOkListener6(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
