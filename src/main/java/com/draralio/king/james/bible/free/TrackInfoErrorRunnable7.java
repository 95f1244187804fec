/*
 * Removes dialog 3 on an Audio83621 screen and shows the unable_to_get_track_info message as a
 * long toast.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
    TrackInfoErrorRunnable7(Audio83621 audio) {
        activity = audio;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio83621 activity;
}
