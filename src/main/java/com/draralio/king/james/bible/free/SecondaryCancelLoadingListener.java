package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the loader and resets pending and loading state.
 */
final class SecondaryCancelLoadingListener implements DialogInterface.OnCancelListener {
    final AudioActivity2 audioActivity;

    SecondaryCancelLoadingListener(AudioActivity2 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no loader runs, nothing is reset and dialog 3 stays.
        if (audioActivity.runningTrackInfoLoader != null) {
            audioActivity.runningTrackInfoLoader.cancel(true);
            AudioActivity2.clearPendingTrack(audioActivity);
            AudioActivity2.clearLoadingState(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
