/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled rather than clicked, so
 * both ways of leaving it end the same.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83619 activity;

    DismissCancelListener(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
