/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast over the
 * Audio83636 activity.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToast22 implements Runnable {
    final Audio83636 activity;

    TrackInfoErrorToast22(Audio83636 audio83636) {
        super();
        activity = audio83636;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
