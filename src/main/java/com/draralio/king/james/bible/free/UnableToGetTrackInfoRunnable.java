/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as the toast's context.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
    final Audio83637 activity;

    UnableToGetTrackInfoRunnable(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
