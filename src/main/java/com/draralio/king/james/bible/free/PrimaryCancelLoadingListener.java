package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog stops the running loader with interruption and resets pending and
 * loading state.
 */
final class PrimaryCancelLoadingListener implements DialogInterface.OnCancelListener {
    final AudioActivity audioActivity;

    PrimaryCancelLoadingListener(AudioActivity activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader running, cancel does nothing and dialog 3 is not removed here.
        if (audioActivity.runningTrackInfoLoader != null) {
            audioActivity.runningTrackInfoLoader.cancel(true);
            AudioActivity.clearPendingTrack(audioActivity);
            AudioActivity.clearLoadingState(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
