/*
 * When the dialog is cancelled, this stops the running track-info loader with cancel(true), clears
 * pending-track and loading state, and removes dialog 3. If no loader is set, the cancel has no
 * effect here.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class SecondaryCancelLoadingListener implements DialogInterface.OnCancelListener {
    final Audio83618 audioActivity;

    SecondaryCancelLoadingListener(Audio83618 activity) {
        audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (audioActivity.runningTrackInfoLoader != null) {
            audioActivity.runningTrackInfoLoader.cancel(true);
            Audio83618.clearPendingTrack(audioActivity);
            Audio83618.clearLoadingState(audioActivity);
            audioActivity.removeDialog(3);
        }
    }
}
