/*
 * Dialog cancel listener that only clears the activity's showingTrackInfo flag, the same flag
 * ClickDismissListener clears on a button click.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

    final class CancelFlagListener implements DialogInterface.OnCancelListener {
        final Audio83620 activity;
        CancelFlagListener(final Audio83620 activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(final DialogInterface dialogInterface) {
            activity.showingTrackInfo = false;
        }
    }
