/*
 * Clears showingTrackInfo when the attached dialog is cancelled, which covers the path where no
 * button is pressed.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PrimaryDismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio83617 audioActivity;

    PrimaryDismissCancelListener(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audioActivity.showingTrackInfo = false;
    }
}
