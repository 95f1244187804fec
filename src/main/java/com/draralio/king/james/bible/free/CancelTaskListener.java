/*
 * When a dialog is cancelled while an info task exists, this interrupts that task, resets the
 * pending track, clears the track info and removes dialog 3; with no task, cancelling does
 * nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

    final class CancelTaskListener implements DialogInterface.OnCancelListener {
        final Audio83620 activity;
        
        CancelTaskListener(final Audio83620 activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(final DialogInterface dialogInterface) {
            if (activity.infoTask != null) {
                activity.infoTask.cancel(true);
                activity.resetPendingTrack();
                activity.clearTrackInfo();
                activity.removeDialog(3);
            }
        }
    }
