/*
 * When the dialog is cancelled, this stops the running track-info loader with cancel(true), clears
 * pending-track and loading state, and removes dialog 3. With no loader set, the cancel changes
 * nothing here.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class PrimaryCancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio83617 audioActivity;

    PrimaryCancelLoadingListener(Audio83617 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audioActivity.runningTrackInfoLoader != null) {
            audioActivity.runningTrackInfoLoader.cancel(true);
            Audio83617.clearPendingTrack(audioActivity);
            Audio83617.clearLoadingState(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
