package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo so it is not shown again.
 */
final class SecondaryDismissCancelListener implements DialogInterface.OnCancelListener {
    final AudioActivity2 audioActivity;

    SecondaryDismissCancelListener(AudioActivity2 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        audioActivity.showingTrackInfo = false;
    }
}
