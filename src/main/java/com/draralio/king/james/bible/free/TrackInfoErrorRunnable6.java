/*
 * Ends a failed track-info load by removing dialog id 3 and showing a long toast with the
 * unable_to_get_track_info string.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
    final Audio83619 activity;

    TrackInfoErrorRunnable6(Audio83619 audio83619) {
        this.activity = audio83619;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
