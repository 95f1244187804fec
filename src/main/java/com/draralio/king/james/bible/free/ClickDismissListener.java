/*
 * Dialog button listener that clears the activity's showingTrackInfo flag whatever button index is
 * clicked, matching what CancelFlagListener does on cancel.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

    final class ClickDismissListener implements DialogInterface.OnClickListener {
        final Audio83620 activity;
        ClickDismissListener(final Audio83620 activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(final DialogInterface dialogInterface, final int n) {
            activity.showingTrackInfo = false;
        }
    }
