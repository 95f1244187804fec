/*
 * The failure path for Audio83622: dialog 3 is closed first, then the unable_to_get_track_info
 * message appears as a long toast.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable implements Runnable {
    TrackInfoErrorToastRunnable(Audio83622 audio) {
        activity = audio;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83622 activity;
}
